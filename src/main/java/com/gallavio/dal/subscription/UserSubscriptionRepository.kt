/*
 * Fetches the subscription through an authenticated Retrofit service and checks the answer with
 * verifyResponse before passing it on.
 */
package com.gallavio.dal.subscription

import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse
import io.reactivex.Maybe
import io.reactivex.Single
import retrofit2.http.GET

/** The user's subscription from the server. */
class UserSubscriptionRepository(restProvider: RestProvider) : IUserSubscriptionRepository {

    interface SubscriptionSapi {
        @GET("user/subscription")
        fun getSubscription(): Single<IUserSubscriptionRepository.SubscriptionAPIWrapper>
    }

    private val sapi = restProvider.createAuthenticatedService(SubscriptionSapi::class.java)

    /**
     * Converted from a Single, so the Maybe succeeds or fails but never completes empty; a throw
     * from verifyResponse becomes its error.
     */
    override fun getSubscription(): Maybe<IUserSubscriptionRepository.SubscriptionAPIWrapper> =
        sapi.getSubscription().doOnSuccess { it.verifyResponse() }.toMaybe()
}
