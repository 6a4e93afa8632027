/*
 * Builds the intent for the home screen, whose activity class comes from the controller's display
 * manager, optionally flagged to reuse a home screen that is already open.
 */
package common.core.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.gallavio.client.controller.Controller

/**
 * The intent of the screen that comes after a screen that asks the user something on the way:
 * the home screen. With [clearTop] a home screen already open is brought back rather than
 * opened again.
 */
class ScreenIntentFactory(private val clearTop: Boolean, private val context: Context) {

    fun createIntent(from: Controller.ScreenID, activity: Activity): Intent {
        val intent = Intent(context, Controller.getInstance().displayManager.getScreenClass(Controller.ScreenID.HOME_SCREEN_ID))
        if (clearTop) {
            // CLEAR_TOP closes the screens above an existing home screen, and SINGLE_TOP delivers
            // the intent to that screen instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        return intent
    }
}
