/*
 * Keeps one eagerly created platform object that holds the configuration passed to
 * setConfiguration; until that call the configuration is null.
 */
package com.gallavio.android;

import com.gallavio.client.configuration.Configuration;

/**
 * The Android platform the app's core runs on, with the configuration it was given.
 */
public class AndroidPlatform {

    private static final AndroidPlatform instance = new AndroidPlatform();

    private Configuration configuration;

    public static AndroidPlatform getInstance() {
        return instance;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
