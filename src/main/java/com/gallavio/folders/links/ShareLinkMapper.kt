package com.gallavio.folders.links

import com.gallavio.util.observableOf

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Emits the share link once; resultToEffect turns it into a ShareLink effect.
 */
internal object ShareLinkMapper : Function<String, ObservableSource<out FolderLinksViewModel.ViewResult>> {
    override fun apply(link: String): ObservableSource<out FolderLinksViewModel.ViewResult> =
        observableOf(
            FolderLinksViewModel.ViewResult.Link(link)
        )
}
