package com.gallavio.android.features;

import android.content.Context;

/**
 * The features of the device the app runs on.
 */
public class AppFeatures {

    private final Context context;

    public AppFeatures(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
