/*
 * Stores and reads one subscription wrapper in a KeyValueStore under a fixed key.
 */
package com.gallavio.dal.subscription

import data.storage.keyvalue.KeyValueStore
import io.reactivex.Maybe

/** Keeps the last subscription answer on the device. */
class SubscriptionCacheManager(private val store: KeyValueStore) {

    /**
     * Reads the store again on every access and returns the Maybe the store gives.
     */
    val fromCache: Maybe<IUserSubscriptionRepository.SubscriptionAPIWrapper>
        get() = store.get(KEY, IUserSubscriptionRepository.SubscriptionAPIWrapper::class.java)

    fun put(subscription: IUserSubscriptionRepository.SubscriptionAPIWrapper) {
        store.put(KEY, subscription)
    }

    private companion object {
        const val KEY = "subscription"
    }
}
