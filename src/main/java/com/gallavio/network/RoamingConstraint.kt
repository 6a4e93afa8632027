/*
 * An on or off switch, kept separate from the NetworkStatus the device reports.
 */
package com.gallavio.network

/** Whether the user lets the app transfer while roaming. */
enum class RoamingConstraint {
    ON,
    OFF,
}
