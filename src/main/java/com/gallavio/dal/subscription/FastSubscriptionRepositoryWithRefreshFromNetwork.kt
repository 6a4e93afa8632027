/*
 * Serves the subscription from the fast store, falling back to the slow repository only when the
 * store is empty, and saves that fallback result into the store. A cached hit older than a minute
 * is still returned, but it triggers a background slow fetch that overwrites the store.
 */
package com.gallavio.dal.subscription

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import kotlin.math.abs

class FastSubscriptionRepositoryWithRefreshFromNetwork(private val fastRepository: SubscriptionStore, private val slowRepository: IUserSubscriptionRepository) : IUserSubscriptionRepository {

    /**
     * Errors from the background refresh are dropped, and the caller is never told about them.
     */
    private fun updateIfOld(fastResponse: IUserSubscriptionRepository.SubscriptionAPIWrapper) {
        if (isResponseStale(fastResponse)) {
            slowRepository.getSubscription()
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .subscribe { subscription -> fastRepository.putSubscription(subscription) }
        }
    }

    override fun getSubscription(): Maybe<IUserSubscriptionRepository.SubscriptionAPIWrapper> = fastRepository
            .getSubscription()
            .doOnSuccess(this::updateIfOld)
            .switchIfEmpty(slowRepository.getSubscription().doOnSuccess(fastRepository::putSubscription))
            .subscribeOn(Schedulers.io())

    /**
     * Stale means more than 60,000 ms from now in either direction: a response 59,000 ms old is
     * fresh, and one 61,000 ms old is stale.
     */
    private fun isResponseStale(entity: BaseApiWrapper<*>) = abs(System.currentTimeMillis() - entity.responsetime!!) > 60 * 1000
}
