/*
 * Implements ProfileSapiClient with three calls of one shape: a verifier object runs
 * verifyResponse and hands the envelope on unchanged, then an extractor object digs the payload
 * out of it. The objects keep no state, so every subscription reuses the same ones. Only the
 * envelope's payload type differs between the three pipelines.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.Field
import com.gallavio.profile.model.ProfileFieldsWrapper
import com.gallavio.profile.model.PropertiesRequestWrapper
import com.gallavio.profile.model.PropertiesWrapper
import com.gallavio.profile.model.UserProfile
import com.gallavio.profile.model.UserProfileWrapper
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Every request goes through the authenticated service. Each response is verified before its
 * payload is read.
 */
class ProfileSapiClientImpl(restProvider: RestProvider) : ProfileSapiClient {

    /**
     * Built once per client from the RestProvider's authenticated service and reused by every
     * call.
     */
    private val sapi: ProfileSapi = restProvider.createAuthenticatedService(
        ProfileSapi::class.java
    )

    override fun getUserProfile(): Single<UserProfile> {
        // Verification runs before extraction. An exception thrown by verifyResponse inside map
        // reaches subscribers as onError, so the extractor never reads the data of a failed
        // response.
        return sapi.getUserProfile()
            .map(UserProfileVerifier)
            .map(UserProfileExtractor)
    }

    // Throws when the response reports an error, otherwise passes it on unchanged.
    private object UserProfileVerifier :
        Function<BaseApiWrapper<UserProfileWrapper>, BaseApiWrapper<UserProfileWrapper>> {

        /**
         * Returns the same envelope so the next map gets it untouched; only a thrown error changes
         * the outcome.
         */
        override fun apply(t: BaseApiWrapper<UserProfileWrapper>): BaseApiWrapper<UserProfileWrapper> {
            t.verifyResponse()
            return t
        }
    }

    /**
     * Drops the envelope and keeps only the user.
     */
    private object UserProfileExtractor : Function<BaseApiWrapper<UserProfileWrapper>, UserProfile> {
        /**
         * For {"data": {"user": {...}}} this yields the inner user; responsetime and error are
         * discarded.
         */
        override fun apply(t: BaseApiWrapper<UserProfileWrapper>): UserProfile {
            return t.data.user
        }
    }

    /**
     * Same order as getUserProfile: an error envelope stops at ProfileFieldsVerifier and never
     * reaches the extractor.
     */
    override fun listProfileFields(): Single<List<Field>> {
        return sapi.listProfileFields()
            .map(ProfileFieldsVerifier)
            .map(ProfileFieldsExtractor)
    }

    /**
     * An empty list goes out as an empty properties array; the names map one to one into it, in
     * order.
     */
    override fun getProperties(properties: List<String>): Single<PropertiesWrapper> {
        // The requested property names go out in the same envelope type the responses come back
        // in.
        return sapi.getProperties(BaseApiWrapper(PropertiesRequestWrapper(properties)))
            .map(PropertiesVerifier)
            .map(PropertiesExtractor)
    }

    private object PropertiesVerifier :
        Function<BaseApiWrapper<PropertiesWrapper>, BaseApiWrapper<PropertiesWrapper>> {
        override fun apply(t: BaseApiWrapper<PropertiesWrapper>): BaseApiWrapper<PropertiesWrapper> {
            t.verifyResponse()
            return t
        }
    }

    /**
     * Returns the whole payload, not one property.
     */
    private object PropertiesExtractor : Function<BaseApiWrapper<PropertiesWrapper>, PropertiesWrapper> {
        /**
         * The map keeps its nullable type, so a caller receives null just as it came in the
         * answer.
         */
        override fun apply(t: BaseApiWrapper<PropertiesWrapper>): PropertiesWrapper {
            return t.data
        }
    }

    private object ProfileFieldsVerifier :
        Function<BaseApiWrapper<ProfileFieldsWrapper>, BaseApiWrapper<ProfileFieldsWrapper>> {
        /**
         * Same contract as UserProfileVerifier, for the fields envelope.
         */
        override fun apply(t: BaseApiWrapper<ProfileFieldsWrapper>): BaseApiWrapper<ProfileFieldsWrapper> {
            t.verifyResponse()
            return t
        }
    }

    /**
     * The fields are nested under the profile inside the payload.
     */
    private object ProfileFieldsExtractor : Function<BaseApiWrapper<ProfileFieldsWrapper>, List<Field>> {
        override fun apply(t: BaseApiWrapper<ProfileFieldsWrapper>): List<Field> {
            // For {"data": {"profile": {"fields": [a, b]}}} this returns [a, b].
            return t.data.profile.fields
        }
    }
}
