/*
 * Opens the subscriptions screen through the controller's display manager, either from the
 * caller's activity or through the manager itself.
 */
package com.gallavio.client.controller

import android.app.Activity
import android.content.Intent
import com.gallavio.functional.Optional

/** Opens the subscriptions screen, from the given activity or else as a new task. */
class SubscriptionHelper {
    fun openSubscriptions(activity: Optional<Activity>) {
        val displayManager = Controller.getInstance().displayManager
        // With an activity, the screen's class is looked up and started from that activity, so it
        // joins the activity's task; otherwise showScreen is called with a null second argument.
        if (activity.isPresent()) {
            val screen = displayManager.getScreenClass(Controller.ScreenID.SUBSCRIPTIONS_SCREEN_ID)
            activity.get().startActivity(Intent(activity.get(), screen))
        } else {
            displayManager.showScreen(Controller.ScreenID.SUBSCRIPTIONS_SCREEN_ID, null)
        }
    }
}
