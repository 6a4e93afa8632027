/*
 * Provider that keeps the context passed in at construction and exposes no members of its own.
 */
package com.gallavio.android.providers.device;

import android.content.Context;

import core.client.common.providers.Provider;

/**
 * Provides the device the app runs on to the app's core.
 */
public class DeviceProvider implements Provider {

    private final Context context;

    public DeviceProvider(Context context) {
        this.context = context;
    }
}
