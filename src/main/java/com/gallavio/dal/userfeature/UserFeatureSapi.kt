/*
 * Declares the single call that reads the user's features, and the wrapper class that the body's
 * features array is parsed into.
 */
package com.gallavio.dal.userfeature

import com.gallavio.features.model.Feature
import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.GET

/** The user's features on the server: `{"features": [Feature]}`. */
interface UserFeatureSapi {
    @GET("user/features")
    fun getFeatures(): Single<BaseApiWrapper<FeaturesWrapper>>

    class FeaturesWrapper(val features: List<Feature>)
}
