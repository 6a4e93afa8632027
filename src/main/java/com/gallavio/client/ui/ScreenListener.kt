/*
 * Lets controllers tell which screen they deal with and reach its Android activity, both
 * read-only.
 */
package com.gallavio.client.ui

import android.app.Activity
import com.gallavio.client.controller.Controller

/** A screen as the controllers see it: which screen it is and its activity. */
interface ScreenListener {
    val screenId: Controller.ScreenID
    val activity: Activity
}
