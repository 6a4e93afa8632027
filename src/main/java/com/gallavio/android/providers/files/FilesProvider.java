package com.gallavio.android.providers.files;

import core.client.common.providers.Provider;

/**
 * Provides the user's files to the app's core.
 */
public class FilesProvider implements Provider {
}
