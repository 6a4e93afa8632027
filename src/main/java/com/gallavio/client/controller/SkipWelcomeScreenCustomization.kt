package com.gallavio.client.controller

import com.gallavio.client.customization.Customization
import com.gallavio.configuration.RemoteConfig
import com.gallavio.configuration.RemoteConfigKey
import com.gallavio.util.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Check the availability for the skip welcome screen, taking into account both app customization and remote config.
 */
class SkipWelcomeScreenCustomization(
    private val customization: Customization,
    private val remoteConfig: RemoteConfig,
) {
    fun isSkipWelcomeScreenEnabled(): Boolean {
        return skipWelcomeScreenEnabled
    }

    /**
     * This is read once per instance: skipping needs both the customization and the remote value.
     * A failed remote read caches the customization alone.
     */
    private val skipWelcomeScreenEnabled: Boolean by lazy {
        try {
            customization.isSkipWelcomeScreenEnabled() && remoteConfig.getBoolean(RemoteConfigKey.SkipWelcomeScreen.key)
        } catch (throwable: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
            Logger.error("SkipWelcomeScreenCustomization", { "Error while reading the remote config value" }, throwable)
            customization.isSkipWelcomeScreenEnabled()
        }
    }
}
