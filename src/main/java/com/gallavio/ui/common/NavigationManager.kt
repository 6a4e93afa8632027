/*
 * Wraps activity launches so that a null activity is skipped instead of failing.
 */
package com.gallavio.ui.common

import android.app.Activity
import android.content.Intent

/** Starts screens from the activity the user is in; without one nothing starts. */
class NavigationManager {
    fun startActivity(activity: Activity?, intent: Intent) {
        activity?.startActivity(intent)
    }
}
