package com.gallavio.configuration

/**
 * Feature switches set from outside the app. Reading a key that has no value throws, and the
 * callers fall back to the customization.
 */
interface RemoteConfig {
    fun getBoolean(key: String): Boolean
    fun isEnabled(key: String): Boolean
}
