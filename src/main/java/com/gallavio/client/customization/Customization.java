package com.gallavio.client.customization;

/**
 * What this build of the app offers and its defaults.
 */
public interface Customization {

    boolean isSkipWelcomeScreenEnabled();

    boolean getUseOnboardingFeatureOrientedDefault();
}
