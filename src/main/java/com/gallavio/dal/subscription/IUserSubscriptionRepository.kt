/*
 * Contract for reading the subscription, plus the wrapper and data class the server answer is
 * parsed into.
 */
package com.gallavio.dal.subscription

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Maybe

/** Where the user's subscription is read from. */
interface IUserSubscriptionRepository {

    /**
     * Returns a Maybe, so an implementation may also complete empty.
     */
    fun getSubscription(): Maybe<SubscriptionAPIWrapper>

    /** The server's answer with the subscription, kept whole so that its responsetime stays. */
    class SubscriptionAPIWrapper(data: Subscription) : BaseApiWrapper<Subscription>(data)

    /** The user's plan: `{"plan": "free", "quota": <bytes>, "used": <bytes>}`. */
    data class Subscription(val plan: String, val quota: Long, val used: Long)
}
