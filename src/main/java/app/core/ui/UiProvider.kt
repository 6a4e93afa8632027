/*
 * Gives Java callers the controller singleton's display manager through a static method.
 */
package app.core.ui

import com.gallavio.android.activities.AndroidDisplayManager
import com.gallavio.client.controller.Controller

object UiProvider {
    @JvmStatic
    fun getDisplayManager(): AndroidDisplayManager = Controller.getInstance().displayManager
}
