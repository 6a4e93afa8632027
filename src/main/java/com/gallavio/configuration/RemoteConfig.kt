/*
 * Two boolean lookups by key string; CustomizationRemoteConfig answers both from the
 * customization.
 */
package com.gallavio.configuration

/**
 * Feature switches set from outside the app. Reading a key may throw, and the callers then fall
 * back to the customization.
 */
interface RemoteConfig {
    fun getBoolean(key: String): Boolean
    fun isEnabled(key: String): Boolean
}
