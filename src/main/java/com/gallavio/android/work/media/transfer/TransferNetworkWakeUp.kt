/*
 * Holds the two network inputs that the transfer schedulers and engines share: WorkManager
 * constraints that need any connected network, and a stream telling whether transfers hold for
 * roaming. A single eager instance is reached through getInstance.
 */
package com.gallavio.android.work.media.transfer

import androidx.work.Constraints
import androidx.work.NetworkType
import com.gallavio.network.NetworkStatus
import com.gallavio.network.NetworkStatusObserver
import com.gallavio.network.RoamingConstraint
import core.client.common.observers.RoamingConstraintObserver
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * What wakes the transfer workers up: WorkManager starts them once the device is online, and
 * they hold while roaming unless the user lets the app transfer then. One instance is shared by
 * the upload and download schedulers.
 */
class TransferNetworkWakeUp private constructor() {

    /** The constraints the transfer workers are enqueued with. */
    val constraints: Constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Whether the transfers hold because the phone is roaming and the roaming setting is off: the
     * current answer on subscription, then each change.
     */
    val roamingHold: Observable<Boolean> = Observable.defer {
        // defer looks up both observers on each subscription. combineLatest waits for one value
        // from each; CONNECTED_ROAMING with OFF then gives true and any other pair gives false.
        // distinctUntilChanged drops repeated answers.
        Observable.combineLatest(NetworkStatusObserver.getInstance().asObservable(),
            RoamingConstraintObserver.getInstance().asObservable(),
            BiFunction<NetworkStatus, RoamingConstraint, Boolean> { status, constraint ->
                status == NetworkStatus.CONNECTED_ROAMING && constraint == RoamingConstraint.OFF
            })
    }.distinctUntilChanged()

    companion object {
        // Built when the companion is first used; the private constructor allows no other
        // instance.
        private val instance = TransferNetworkWakeUp()

        @JvmStatic
        fun getInstance(): TransferNetworkWakeUp = instance
    }
}
