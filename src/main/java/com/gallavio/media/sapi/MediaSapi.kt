package com.gallavio.media.sapi

import com.gallavio.media.model.Item
import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The media part of the SAPI, as a Retrofit service; paths are relative to the server URL.
 */
interface MediaSapi {

    @GET("media/items")
    fun getItems(): Single<BaseApiWrapper<List<Item>>>

    @GET("links/{linkId}/items")
    fun getItemsSharedViaLink(@Path("linkId") linkId: Long): Single<BaseApiWrapper<List<Item>>>
}
