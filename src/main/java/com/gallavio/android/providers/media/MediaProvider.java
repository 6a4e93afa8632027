package com.gallavio.android.providers.media;

import core.client.common.providers.Provider;

/**
 * Provides the user's media to the app's core.
 */
public class MediaProvider implements Provider {
}
