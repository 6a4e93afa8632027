/*
 * A static shortcut for Java callers that looks the key up in the controller's localization and
 * shows the text through the display manager.
 */
package com.gallavio.client.controller

/** Shows the localized message of a string key. */
object MessageHelper {
    @JvmStatic
    fun showMessage(key: String) {
        val controller = Controller.getInstance()
        controller.displayManager.showMessage(controller.localization.getString(key))
    }
}
