/*
 * The five states the connectivity banner can be put in.
 */
package com.gallavio.client.ui.connectivity

/** What the connectivity banner tells. */
enum class ConnectivityViewState {
    CONNECTED,
    ROAMING,
    ROAMING_BLOCKED,
    DISCONNECTED,
    SERVER_NOT_REACHABLE,
}
