/*
 * Keeps the context, the user's settings and this build's customization it is built with, each
 * fixed at construction.
 */
package com.gallavio.android;

import android.content.Context;

/**
 * The features the user's settings and this build's customization turn on.
 */
public class RemoteFeatures {

    private final Context context;
    private final AndroidConfiguration settings;
    private final AndroidCustomization customization;

    public RemoteFeatures(Context context, AndroidConfiguration settings, AndroidCustomization customization) {
        this.context = context;
        this.settings = settings;
        this.customization = customization;
    }
}
