/*
 * Adapts a SubscriptionCacheManager to SubscriptionStore: writes go through put, and reads return
 * its fromCache Maybe.
 */
package com.gallavio.dal.subscription

import io.reactivex.Maybe

class CachedSubscriptionRepository(private val cacheManager: SubscriptionCacheManager) : SubscriptionStore {

    override fun putSubscription(newSubscription: IUserSubscriptionRepository.SubscriptionAPIWrapper) {
        cacheManager.put(newSubscription)
    }

    override fun getSubscription(): Maybe<IUserSubscriptionRepository.SubscriptionAPIWrapper> = cacheManager.fromCache
}
