package com.gallavio.profile.sapi

import com.gallavio.profile.model.ProfileFieldsWrapper
import com.gallavio.profile.model.PropertiesRequestWrapper
import com.gallavio.profile.model.PropertiesWrapper
import com.gallavio.profile.model.UserProfileWrapper
import com.gallavio.sapi.BaseApiWrapper

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The profile part of the SAPI, as a Retrofit service; paths are relative to the server URL and
 * every answer comes in the envelope.
 */
interface ProfileSapi {

    @GET("profile/user")
    fun getUserProfile(): Single<BaseApiWrapper<UserProfileWrapper>>

    @GET("profile/fields")
    fun listProfileFields(): Single<BaseApiWrapper<ProfileFieldsWrapper>>

    @POST("profile/properties")
    fun getProperties(@Body request: BaseApiWrapper<PropertiesRequestWrapper>): Single<BaseApiWrapper<PropertiesWrapper>>
}
