/*
 * Single-call contract for views that redraw their content on request.
 */
package com.gallavio.client.ui.view

/** A view that shows its content anew on request. */
interface RefreshableView {
    fun refresh()
}
