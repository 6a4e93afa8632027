/*
 * Keeps the server's promoted plan in a BehaviorSubject: refresh fetches it, verifies the answer
 * and pushes any plan found, and the constructor fires one refresh on the io scheduler, logging
 * failures only.
 */
package com.gallavio.dal

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifiedData
import com.gallavio.util.Logger
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.http.GET

/**
 * The plan the app offers the user, as the server last told; none until the first refresh, which
 * starts when the repository is created.
 */
class PlansRepository(restProvider: RestProvider) {

    private val sapi = restProvider.createAuthenticatedService(PlansSapi::class.java)

    /**
     * Replays the latest plan to new subscribers and emits nothing until the first plan arrives.
     */
    val promotedPlan: BehaviorSubject<Plan> = BehaviorSubject.create()

    init {
        refresh().subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.info("PlansRepository") { "Cannot read the promoted plan: ${it.message}" } })
    }

    /**
     * A null plan in the answer emits nothing, so the previous plan stays current.
     */
    fun refresh(): Completable = sapi.getPromotedPlan()
        .map { it.verifiedData() }
        .doOnSuccess { it.plan?.let(promotedPlan::onNext) }
        .ignoreElement()

    interface PlansSapi {
        @GET("plans/promoted")
        fun getPromotedPlan(): Single<BaseApiWrapper<PromotedPlan>>
    }

    /** `{"plan": {"name": "Premium"}}`, or no plan. */
    class PromotedPlan(val plan: Plan?)

    data class Plan(val name: String)
}
