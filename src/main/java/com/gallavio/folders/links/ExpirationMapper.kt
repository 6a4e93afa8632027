/*
 * Turns the repository's reply to an expiration change into an Expiration result holding the
 * action's requested days, so the returned string is ignored.
 */
package com.gallavio.folders.links

import com.gallavio.util.observableOf

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ExpirationMapper(
    private val action: FolderLinksViewModel.ViewAction.SetExpiration
) : Function<String, ObservableSource<out FolderLinksViewModel.ViewResult>> {
    override fun apply(value: String): ObservableSource<out FolderLinksViewModel.ViewResult> =
        observableOf(
            FolderLinksViewModel.ViewResult.Expiration(action.expirationDays)
        )
}
