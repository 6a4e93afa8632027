/*
 * Groups the build's switches for the welcome, onboarding, sign-in, sign-up, profile and
 * backup-mode features, together with a few numeric limits and defaults. An implementation answers
 * each getter.
 */
package com.gallavio.client.customization;

/**
 * What this build of the app offers and its defaults.
 */
public interface Customization {

    boolean isSkipWelcomeScreenEnabled();

    boolean getUseOnboardingFeatureOrientedDefault();

    /** Minutes after a sign-in before the e-mail validation is asked for. */
    int getEmailValidationTimeoutMinutes();

    boolean isEmailEditable();

    boolean isEditProfileEnabled();

    /** The OAuth sign-in of this build; 0 for none (user name and password). */
    int getOAuthType();

    /**
     * Which of WEBVIEW or MOBILECONNECT hosts the OAuth sign-in.
     */
    OAuthLoginScreenType getOAuthLoginScreenType();

    boolean isSignupEnabled();

    /** The web page where a user signs up, or null. */
    String getSignupUrl();

    boolean isSignupPhoneAutofillEnabled();

    /**
     * Whether the user may pick a backup mode; the card form of that choice has its own switch
     * below.
     */
    boolean isBackupModeSelectionEnabled();

    boolean isBackupModeSelectionCardEnabled();

    /** How full the storage may get, in percent, before a backup is asked for. */
    int getBackupThresholdPercentage();

    /** The used storage, in MB, below which the backup card is shown. */
    long getBackupModeSelectionQuotaLimitMb();

    /** The screen an OAuth sign-in takes place on. */
    enum OAuthLoginScreenType {
        WEBVIEW,
        MOBILECONNECT
    }
}
