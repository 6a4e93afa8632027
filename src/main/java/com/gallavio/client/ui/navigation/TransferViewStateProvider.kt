/*
 * A fun interface, so a lambda that returns the Observable of states can implement it.
 */
package com.gallavio.client.ui.navigation

import io.reactivex.Observable

/**
 * The source of the view states a transfer notification shows.
 */
fun interface TransferViewStateProvider {
    fun observe(): Observable<TransferViewState>
}
