package com.gallavio.client.controller

import com.gallavio.client.customization.Customization
import com.gallavio.configuration.RemoteConfig
import com.gallavio.configuration.RemoteConfigKey
import com.gallavio.util.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Check the availability for the phone number autofill, taking into account both app customization and remote config.
 */
class SignupPhoneAutofillCustomization(
    private val customization: Customization,
    private val remoteConfig: RemoteConfig,
) {
    /**
     * Check if the phone number autofill is enabled for signup views
     */
    fun isSignupPhoneAutofillEnabled(): Boolean {
        // The value is computed on first call and cached for the life of this instance, so later
        // remote config changes are not seen.
        return autofillEnabled
    }

    private val autofillEnabled: Boolean by lazy {
        try {
            remoteConfig.getBoolean(RemoteConfigKey.SignupPhoneAutofillEnabled.key)
        } catch (throwable: Throwable) {
            // If the remote config read throws, the error is reported and the app customization
            // value is used and cached instead.
            FirebaseCrashlytics.getInstance().recordException(throwable)
            Logger.error("SignupPhoneAutofillCustomization", { "Error while reading the remote config value" }, throwable)

            customization.isSignupPhoneAutofillEnabled()
        }
    }
}
