/*
 * Answers the core's customization questions with fixed values. The one exception is the data
 * directory, which StoragePaths derives from the context. Signup, backup mode selection, Swrve and
 * debug logging are all off, while onboarding, email editing and profile editing are on.
 */
package com.gallavio.android;

import android.content.Context;

import com.gallavio.client.customization.Customization;

import java.util.Arrays;
import java.util.List;

/**
 * This build's customization: its data directory, its source plugins and the features it turns
 * on or off.
 */
public class AndroidCustomization implements Customization {

    /** The music source plugin. */
    private static final int MUSIC_SOURCE_ID = 512;

    /** The pictures and videos source plugin. */
    private static final int MEDIA_SOURCE_ID = 2048;

    private final Context context;

    public AndroidCustomization(Context context) {
        this.context = context;
    }

    /**
     * StoragePaths supplies the path on each call; this is the only use of the kept context.
     */
    public String getPlatformDataDirectory() {
        return StoragePaths.getDataDirectory(context);
    }

    /**
     * No build-time server environment: the ServerEnvironment default stays.
     */
    public String getEnvironmentType() {
        return null;
    }

    public boolean isSwrveEnabled() {
        return false;
    }

    public boolean isSwrveConfigured() {
        return false;
    }

    public boolean isDebugLogEnabled() {
        return false;
    }

    /**
     * Both ids come back in a fixed-size list built on each call; set() works on it, but add() and
     * remove() throw.
     */
    public List<Integer> getSourceIds() {
        return Arrays.asList(MUSIC_SOURCE_ID, MEDIA_SOURCE_ID);
    }

    @Override
    public boolean isSkipWelcomeScreenEnabled() {
        return false;
    }

    @Override
    public boolean getUseOnboardingFeatureOrientedDefault() {
        return true;
    }

    @Override
    public int getEmailValidationTimeoutMinutes() {
        return 5;
    }

    @Override
    public boolean isEmailEditable() {
        return true;
    }

    @Override
    public boolean isEditProfileEnabled() {
        return true;
    }

    @Override
    public int getOAuthType() {
        return 0;
    }

    @Override
    public OAuthLoginScreenType getOAuthLoginScreenType() {
        return OAuthLoginScreenType.WEBVIEW;
    }

    @Override
    public boolean isSignupEnabled() {
        return false;
    }

    @Override
    public String getSignupUrl() {
        return null;
    }

    @Override
    public boolean isSignupPhoneAutofillEnabled() {
        return false;
    }

    @Override
    public boolean isBackupModeSelectionEnabled() {
        return false;
    }

    @Override
    public boolean isBackupModeSelectionCardEnabled() {
        return false;
    }

    /**
     * Backup mode selection is off here, yet the threshold and the quota still come back as 80 and
     * 500.
     */
    @Override
    public int getBackupThresholdPercentage() {
        return 80;
    }

    @Override
    public long getBackupModeSelectionQuotaLimitMb() {
        return 500;
    }
}
