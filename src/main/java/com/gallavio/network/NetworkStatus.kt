/*
 * The values NetworkStatusObserver emits; isConnected treats both connected ones as online.
 */
package com.gallavio.network

/** The device's network connection. */
enum class NetworkStatus {
    CONNECTED,
    CONNECTED_ROAMING,
    DISCONNECTED,
}
