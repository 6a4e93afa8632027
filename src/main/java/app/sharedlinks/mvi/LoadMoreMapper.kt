/*
 * Wraps a further page of shared links in a LoadedMoreLinks result, so the reducer adds it to the
 * current list rather than replacing it.
 */
package app.sharedlinks.mvi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import io.reactivex.functions.Function

internal object LoadMoreMapper : Function<List<MediaSharedLink>, MediaSharedLinksViewModel.Result> {
        override fun apply(mediaSharedLinks: List<MediaSharedLink>): MediaSharedLinksViewModel.Result =
            MediaSharedLinksViewModel.Result.LoadedMoreLinks(
                mediaSharedLinks
            )
    }
