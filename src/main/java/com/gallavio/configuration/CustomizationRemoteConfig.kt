/*
 * Answers boolean remote config reads from the Customization: each of the five RemoteConfigKey
 * strings maps to one customization property.
 */
package com.gallavio.configuration

import com.gallavio.client.customization.Customization

/**
 * Stand-in for the remote config: no remote config service is set up for this build, so no key
 * has a remote value and each is answered with the customization's, the value its readers fall
 * back to.
 */
class CustomizationRemoteConfig(private val customization: Customization) : RemoteConfig {

    /**
     * Matches on the raw key string, so getBoolean("skip_welcome_screen") returns
     * isSkipWelcomeScreenEnabled, and any unlisted key returns false.
     */
    override fun getBoolean(key: String): Boolean = when (key) {
        RemoteConfigKey.UseOnboardingFeatureOrientedAndroid.key -> customization.useOnboardingFeatureOrientedDefault
        RemoteConfigKey.SkipWelcomeScreen.key -> customization.isSkipWelcomeScreenEnabled
        RemoteConfigKey.SignupPhoneAutofillEnabled.key -> customization.isSignupPhoneAutofillEnabled
        RemoteConfigKey.BackupModeSelectionEnabled.key -> customization.isBackupModeSelectionEnabled
        RemoteConfigKey.BackupModeSelectionCardEnabled.key -> customization.isBackupModeSelectionCardEnabled
        else -> false
    }

    /**
     * Delegates to getBoolean, so the two calls never disagree for the same key.
     */
    override fun isEnabled(key: String): Boolean = getBoolean(key)
}
