/*
 * Builds the shared-links repository from its two clients and exposes it only through the
 * MediaSharedLinksRepository interface.
 */
package app.sharedlinks

import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.mediasharedlinks.sapi.MediaSharedLinksClient

internal fun createRepository(
        mediaSharedLinksClient: MediaSharedLinksClient,
        mediaClient: MediaSapiClient
): MediaSharedLinksRepository {
    return SharedLinkRepository(
            mediaSharedLinksClient = mediaSharedLinksClient,
            mediaClient = mediaClient
    )
}
