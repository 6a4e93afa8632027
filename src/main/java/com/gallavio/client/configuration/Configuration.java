package com.gallavio.client.configuration;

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
}
