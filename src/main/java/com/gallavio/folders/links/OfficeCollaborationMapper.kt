/*
 * Turns the repository's reply to a collaboration change into an OfficeCollaboration result
 * holding the enabled flag from the originating action, so the reply string is ignored.
 */
package com.gallavio.folders.links

import com.gallavio.util.observableOf

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class OfficeCollaborationMapper(
    private val action: FolderLinksViewModel.ViewAction.SetOfficeCollaboration
) : Function<String, ObservableSource<out FolderLinksViewModel.ViewResult>> {
    override fun apply(value: String): ObservableSource<out FolderLinksViewModel.ViewResult> =
        observableOf(
            FolderLinksViewModel.ViewResult.OfficeCollaboration(action.enabled)
        )
}
