/*
 * One singleton per key, each holding the string an implementation matches on;
 * CustomizationRemoteConfig compares against key, so renaming a string changes which value it
 * returns.
 */
package com.gallavio.configuration

/** The remote config keys the app reads. */
sealed class RemoteConfigKey(val key: String) {
    object UseOnboardingFeatureOrientedAndroid : RemoteConfigKey("use_onboarding_feature_oriented_android")
    object SkipWelcomeScreen : RemoteConfigKey("skip_welcome_screen")
    object SignupPhoneAutofillEnabled : RemoteConfigKey("signup_phone_autofill_enabled")
    object BackupModeSelectionEnabled : RemoteConfigKey("backup_mode_selection_enabled")
    object BackupModeSelectionCardEnabled : RemoteConfigKey("backup_mode_selection_card_enabled")
}
