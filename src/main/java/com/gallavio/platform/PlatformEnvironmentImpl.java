/*
 * Holds values given once through init; until init runs, getDataDirectory returns null.
 */
package com.gallavio.platform;

import android.content.Context;

/**
 * The Android environment: the app's context and its data directory.
 */
public class PlatformEnvironmentImpl implements PlatformEnvironment {

    private Context context;
    private String dataDirectory;

    /**
     * init is not part of PlatformEnvironment, so callers need this concrete type to call it.
     */
    public void init(Context context, String dataDirectory) {
        this.context = context;
        this.dataDirectory = dataDirectory;
    }

    @Override
    public String getDataDirectory() {
        return dataDirectory;
    }
}
