/*
 * Sends one string per screen view straight to the analytics manager's tracker, without going
 * through the monitor.
 */
package com.gallavio.analytics.tracker

import android.app.Activity
import core.client.analytics.AnalyticsManager
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.data.EventExtras

/** Tracks that a screen was shown, as "SCREEN_OpenItemScreen{ITEM=MEDIA}". */
object ScreenTracker {
    @JvmStatic
    fun trackScreen(activity: Activity, name: ActivityName, extras: EventExtras?) {
        // Null extras append nothing, giving "SCREEN_OpenItemScreen"; otherwise EventExtras prints
        // its map, such as "{ITEM=MEDIA}".
        AnalyticsManager.getInstance().tracker.track("SCREEN_" + name.name + (extras ?: ""))
    }
}
