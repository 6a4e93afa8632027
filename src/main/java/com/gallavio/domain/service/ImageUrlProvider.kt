/*
 * Builds big-thumbnail URLs from the configured server URL.
 */
package com.gallavio.domain.service

import android.net.Uri
import com.gallavio.client.configuration.Configuration

/**
 * The server addresses of the images of the user's items.
 */
class ImageUrlProvider(private val configuration: Configuration) {

    /**
     * Trailing slashes are trimmed so the join has exactly one slash, and the guid is
     * percent-encoded. For example, server "host/" and guid "a b" give "host/thumbnail/big/a%20b".
     */
    fun getUrlForBigThumbnail(guid: String): String =
        configuration.serverUrl.trimEnd('/') + "/thumbnail/big/" + Uri.encode(guid)
}
