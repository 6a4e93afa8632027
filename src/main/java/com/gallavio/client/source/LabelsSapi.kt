/*
 * Declares the label endpoints as Retrofit methods that return RxJava Singles, each answer wrapped
 * in BaseApiWrapper. LabelManager and Labels build it through the authenticated REST provider.
 */
package com.gallavio.client.source

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The labels part of the SAPI, as a Retrofit service. Label 0 is the collection of all the
 * user's labels. A change answers the label as it is then (the link: its address).
 */
interface LabelsSapi {

    @GET("labels/{id}")
    fun getLabel(@Path("id") id: Long): Single<BaseApiWrapper<Label>>

    @POST("labels")
    fun create(@Body body: BaseApiWrapper<Map<String, Any>>): Single<BaseApiWrapper<Any>>

    @PUT("labels/{id}")
    fun rename(@Path("id") id: Long, @Body body: BaseApiWrapper<Map<String, Any>>): Single<BaseApiWrapper<Any>>

    @DELETE("labels/{id}")
    fun delete(@Path("id") id: Long): Single<BaseApiWrapper<Any>>

    /**
     * Adds to the label the items whose guids are listed in the body's map.
     */
    @POST("labels/{id}/items")
    fun addItems(@Path("id") id: Long, @Body body: BaseApiWrapper<Map<String, Any>>): Single<BaseApiWrapper<Any>>

    /**
     * POST creates the share link, and DELETE on the same path removes it.
     */
    @POST("labels/{id}/link")
    fun createLink(@Path("id") id: Long): Single<BaseApiWrapper<String>>

    @DELETE("labels/{id}/link")
    fun removeShare(@Path("id") id: Long): Single<BaseApiWrapper<Any>>
}
