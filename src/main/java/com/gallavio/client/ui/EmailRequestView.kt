/*
 * View contract where the presenter reads and writes email, then calls showNextScreen.
 */
package com.gallavio.client.ui

/** The screen that asks for the user's e-mail address, as its presenter sees it. */
interface EmailRequestView {
    var email: String

    fun showNextScreen()
}
