/*
 * Declares the profile endpoints for Retrofit; ProfileSapiClientImpl calls the profile, fields and
 * properties ones and unwraps their answers.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.EmailRequestWrapper
import com.gallavio.profile.model.EmailWrapper
import com.gallavio.profile.model.ProfileFieldsWrapper
import com.gallavio.profile.model.PropertiesRequestWrapper
import com.gallavio.profile.model.PropertiesWrapper
import com.gallavio.profile.model.UserProfileWrapper
import com.gallavio.sapi.BaseApiWrapper

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The profile part of the SAPI, as a Retrofit service; paths are relative to the server URL and
 * every answer comes in the envelope.
 */
interface ProfileSapi {

    /**
     * No parameters: the request carries only its path and whatever credentials the client that
     * created the service adds.
     */
    @GET("profile/user")
    fun getUserProfile(): Single<BaseApiWrapper<UserProfileWrapper>>

    @GET("profile/fields")
    fun listProfileFields(): Single<BaseApiWrapper<ProfileFieldsWrapper>>

    /**
     * The wanted names go out as {"data": {"properties": [...]}}, since Gson leaves out the
     * envelope's null responsetime and error.
     */
    @POST("profile/properties")
    fun getProperties(@Body request: BaseApiWrapper<PropertiesRequestWrapper>): Single<BaseApiWrapper<PropertiesWrapper>>

    /** Sends the validation mail to the address waiting for validation. */
    @POST("profile/emails/validation")
    fun sendValidationEmail(): Single<BaseApiWrapper<EmailWrapper>>

    /** Confirms the address whose validation mail carried the token. */
    @POST("profile/emails/confirm")
    fun confirmEmail(@Query("token") token: String): Single<BaseApiWrapper<EmailWrapper>>

    /**
     * The new address goes in the body as {"data": {"email": {"address": ...}}}, and the answer
     * carries an Email in the same envelope.
     */
    @POST("profile/emails")
    fun saveEmail(@Body request: BaseApiWrapper<EmailRequestWrapper>): Single<BaseApiWrapper<EmailWrapper>>
}
