/*
 * Its cases are data classes, so ShowScreen values with the same screen and params are equal.
 * params defaults to null.
 */
package app.onboarding

import android.content.Intent
import com.gallavio.client.controller.Controller

/** Where a sign-in button leads: a screen of the app, with its parameters, or another app. */
sealed class SignInNavigation {
    data class ShowScreen(val screenId: Controller.ScreenID, val params: Map<String, Any>? = null) : SignInNavigation()
    data class StartActivity(val intent: Intent) : SignInNavigation()
}
