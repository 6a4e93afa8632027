/*
 * Blocks the calling thread on a single subscription to the observer, takes the status emitted at
 * subscription and disposes of it at once.
 */
package com.gallavio.platform

import com.gallavio.network.NetworkStatus.DISCONNECTED
import com.gallavio.network.NetworkStatusObserver

/** Whether the device is online now, as the app's network status observer tells. */
class NetworkStatus {

    fun isConnected(): Boolean = NetworkStatusObserver.getInstance().asObservable().blockingFirst() != DISCONNECTED
}
