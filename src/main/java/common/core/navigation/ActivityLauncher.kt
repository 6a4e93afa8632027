/*
 * A one-line wrapper around Activity.startActivity, kept as an object that can be passed in.
 */
package common.core.navigation

import android.app.Activity
import android.content.Intent

/** Starts screens from a screen. */
class ActivityLauncher {
    fun launch(activity: Activity, intent: Intent) = activity.startActivity(intent)
}
