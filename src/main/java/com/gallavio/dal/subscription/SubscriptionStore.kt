/*
 * A subscription source that also accepts writes, so the stored subscription can be replaced.
 */
package com.gallavio.dal.subscription

interface SubscriptionStore : IUserSubscriptionRepository {
    fun putSubscription(response: IUserSubscriptionRepository.SubscriptionAPIWrapper)
}
