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
}
