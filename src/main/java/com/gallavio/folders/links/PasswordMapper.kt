/*
 * Turns the repository's reply to a password change into a Password result carrying the password
 * from the action, so the returned string is ignored.
 */
package com.gallavio.folders.links

import com.gallavio.util.observableOf

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PasswordMapper(
    private val action: FolderLinksViewModel.ViewAction.SetPassword
) : Function<String, ObservableSource<out FolderLinksViewModel.ViewResult>> {
    override fun apply(value: String): ObservableSource<out FolderLinksViewModel.ViewResult> =
        observableOf(
            FolderLinksViewModel.ViewResult.Password(action.password)
        )
}
