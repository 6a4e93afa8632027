/*
 * Gives profile data already taken out of the envelope; ProfileSapiClientImpl provides it over
 * Retrofit and verifies each answer first.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.Field
import com.gallavio.profile.model.PropertiesWrapper
import com.gallavio.profile.model.UserProfile

import io.reactivex.Single

/**
 * The user's profile on the server. A refused request fails with SAPIException.
 */
interface ProfileSapiClient {

    fun getUserProfile(): Single<UserProfile>

    fun listProfileFields(): Single<List<Field>>

    fun getProperties(properties: List<String>): Single<PropertiesWrapper>
}
