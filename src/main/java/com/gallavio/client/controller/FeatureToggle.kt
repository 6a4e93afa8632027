/*
 * A single flag that callers read to decide whether a feature runs.
 */
package com.gallavio.client.controller

/** A feature that is on or off. */
interface FeatureToggle {
    val isEnabled: Boolean
}
