/*
 * Wraps a freshly loaded list of shared links in a LinksLoaded result, so the reducer replaces the
 * displayed list rather than extending it.
 */
package app.sharedlinks.mvi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import io.reactivex.functions.Function

internal object LinksLoadedMapper : Function<List<MediaSharedLink>, MediaSharedLinksViewModel.Result> {
        override fun apply(mediaSharedLinks: List<MediaSharedLink>): MediaSharedLinksViewModel.Result =
            MediaSharedLinksViewModel.Result.LinksLoaded(
                mediaSharedLinks
            )
    }
