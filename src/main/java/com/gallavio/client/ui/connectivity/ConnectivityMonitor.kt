/*
 * Turns streams of network status and roaming constraint into one stream of connectivity view
 * states. Each pair of latest values is mapped to a state. Connected and roaming states are then
 * followed by a server reachability check against the configured sync URL, which can turn them
 * into SERVER_NOT_REACHABLE. switchMap drops a pending check when a new pair arrives, and
 * distinctUntilChanged suppresses repeated states. The no-argument constructor wires in app-wide
 * singletons.
 */
package com.gallavio.client.ui.connectivity

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.Controller
import com.gallavio.network.NetworkStatus
import com.gallavio.network.NetworkStatusObserver
import com.gallavio.network.Reachability
import com.gallavio.network.RoamingConstraint
import core.client.common.observers.RoamingConstraintObserver
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ConnectivityMonitor(
    private val networkStatus: Observable<NetworkStatus>,
    private val roamingConstraint: Observable<RoamingConstraint>,
    private val configuration: Configuration,
    private val reachability: Reachability,
) {

    constructor() : this(
        NetworkStatusObserver.getInstance().asObservable(),
        RoamingConstraintObserver.getInstance().asObservable(),
        Controller.getInstance().configuration,
        Reachability(),
    )

    fun observeState(): Observable<ConnectivityViewState> {
        // combineLatest emits nothing until both sources have emitted at least once.
        return Observable.combineLatest(networkStatus, roamingConstraint,
            BiFunction<NetworkStatus, RoamingConstraint, ConnectivityViewState> { status, constraint ->
                computeState(status, constraint)
            }).switchMap { emitWithReachability(it) }
            .distinctUntilChanged()
    }

    private fun computeState(status: NetworkStatus, constraint: RoamingConstraint): ConnectivityViewState {
        // CONNECTED_ROAMING with OFF gives ROAMING_BLOCKED, and with ON gives ROAMING.
        // DISCONNECTED gives DISCONNECTED. Every other combination, including roaming with any
        // other constraint value, falls through to CONNECTED.
        return if (status == NetworkStatus.CONNECTED_ROAMING && constraint == RoamingConstraint.OFF) {
            ConnectivityViewState.ROAMING_BLOCKED
        } else if (status == NetworkStatus.CONNECTED_ROAMING && constraint == RoamingConstraint.ON) {
            ConnectivityViewState.ROAMING
        } else if (status == NetworkStatus.DISCONNECTED) {
            ConnectivityViewState.DISCONNECTED
        } else {
            ConnectivityViewState.CONNECTED
        }
    }

    // Connected states are emitted at once and then followed by the result of a server reachability check.
    private fun emitWithReachability(state: ConnectivityViewState): Observable<ConnectivityViewState> {
        return when (state) {
            ConnectivityViewState.CONNECTED,
            ConnectivityViewState.ROAMING,
            -> Observable.just(state)
                .observeOn(Schedulers.io())
                .concatWith(reachableState(state))

            else -> Observable.just(state)
        }
    }

    private fun isServerReachable(): Single<Boolean> {
        val syncUrl = configuration.getSyncUrl()
        return reachability.isServerReachable(syncUrl)
    }

    private fun reachableState(state: ConnectivityViewState): Single<ConnectivityViewState> {
        return isServerReachable().map(ReachableStateMapper(state))
    }

    private class ReachableStateMapper(
        private val state: ConnectivityViewState,
    ) : Function<Boolean, ConnectivityViewState> {
        override fun apply(isReachable: Boolean): ConnectivityViewState {
            // For example, a ROAMING state with an unreachable server becomes
            // SERVER_NOT_REACHABLE.
            return if (isReachable) state else ConnectivityViewState.SERVER_NOT_REACHABLE
        }
    }
}
