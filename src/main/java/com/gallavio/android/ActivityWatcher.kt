/*
 * Lets a screen be taken out of leak watching; the call changes no state.
 */
package com.gallavio.android

import android.app.Activity

/** Watches screens for leaks; no screen of this app is watched yet. */
object ActivityWatcher {
    @JvmStatic
    fun stopWatching(activity: Activity) {
    }
}
