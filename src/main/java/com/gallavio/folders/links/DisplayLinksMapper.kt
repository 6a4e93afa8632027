package com.gallavio.folders.links

import com.gallavio.folder.model.FolderLink
import com.gallavio.util.observableOf

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Emits the retrieved links once. Reduce stores them, and resultToEffect also sends them to the view.
 */
internal object DisplayLinksMapper : Function<List<FolderLink>, ObservableSource<out FolderLinksViewModel.ViewResult>> {
    override fun apply(links: List<FolderLink>): ObservableSource<out FolderLinksViewModel.ViewResult> =
        observableOf(
            FolderLinksViewModel.ViewResult.Links(links)
        )
}
