/*
 * Contract for the device-kept user settings that controllers read and write.
 */
package com.gallavio.client.configuration;

import com.gallavio.domain.profile.ProfileProperties;

/**
 * The user's settings, kept on the device.
 */
public interface Configuration {

    void load();

    void save();

    Credentials getCredentials();

    /** Base address of the server's API. */
    String getServerUrl();

    /** An address of the server that answers when it is reachable. */
    String getSyncUrl();

    boolean isUploadNotificationDisabled();

    boolean isPicOfTheDayDisabled();

    /** The user's profile as last read from the server, or null before that. */
    ProfileProperties getProfileProperties();

    /**
     * AccountSettingsScreenController.loadProfile calls save right after this with the profile
     * turned into JSON.
     */
    void setProfileJson(String profileJson);

    /** The largest music file the app uploads, in bytes. */
    long getMaxMusicItemSize();
}
