/*
 * Holds the user's feature list in a volatile field: refresh fetches it, verifies and filters it,
 * then replaces the list, and the constructor starts one refresh on the io scheduler, logging
 * failures only.
 */
package com.gallavio.dal.userfeature

import com.gallavio.client.controller.filterFeatures
import com.gallavio.features.model.Feature
import com.gallavio.functional.Optional
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse
import com.gallavio.util.Logger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * The user's features as the server last listed them; none until the first refresh, which starts
 * when the repository is created.
 */
class UserFeatureRepository(restProvider: RestProvider) {

    private val sapi = restProvider.createAuthenticatedService(UserFeatureSapi::class.java)

    /**
     * Written on an io thread and read by getFeature callers, hence volatile; each refresh swaps
     * the whole list.
     */
    @Volatile
    private var features: List<Feature> = emptyList()

    init {
        refresh().subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.info(TAG) { "Cannot list the user's features: ${it.message}" } })
    }

    fun refresh(): Completable = sapi.getFeatures()
        .map { it.verifyResponse(); filterFeatures(it.data.features) }
        .doOnSuccess { features = it }
        .ignoreElement()

    /**
     * Empty until a refresh succeeds, or when no feature has that name.
     */
    fun getFeature(feature: UserFeature): Optional<Feature> =
        Optional.ofNullable(features.find { it.name == feature.featureName })

    private companion object {
        const val TAG = "UserFeatureRepository"
    }
}
