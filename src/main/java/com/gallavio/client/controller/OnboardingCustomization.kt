/*
 * Decides once per instance whether onboarding runs in the feature-oriented form, reading the
 * remote config flag and falling back to the customization default when that read throws. A failed
 * read is recorded to Crashlytics and logged before the fallback value is used.
 */
package com.gallavio.client.controller

import com.gallavio.client.customization.Customization
import com.gallavio.configuration.RemoteConfig
import com.gallavio.configuration.RemoteConfigKey
import com.gallavio.util.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

class OnboardingCustomization(
    private val customization: Customization,
    private val remoteConfig: RemoteConfig
) {

    /**
     * The lazy block runs on the first isOnboardingFeatureOriented call and caches its result, so
     * later config changes are not seen by this instance.
     */
    private val useOnboardingFeatureOriented by lazy {
        try {
            remoteConfig.isEnabled(RemoteConfigKey.UseOnboardingFeatureOrientedAndroid.key)
        } catch (error: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(error)
            Logger.error(TAG, { "Unable to read the onboarding feature oriented remote config" }, error)
            customization.useOnboardingFeatureOrientedDefault
        }
    }

    fun isOnboardingFeatureOriented() = useOnboardingFeatureOriented

    private companion object {
        private const val TAG = "OnboardingCustomization"
    }
}
