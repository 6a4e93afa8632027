package com.gallavio.android.providers.info;

import core.client.common.providers.Provider;

/**
 * Provides information about the app to the app's core.
 */
public class InfoProvider implements Provider {
}
