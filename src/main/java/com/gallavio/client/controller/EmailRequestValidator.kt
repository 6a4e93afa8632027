/*
 * Checks that the whole text matches Android's built-in e-mail address pattern.
 */
package com.gallavio.client.controller

import android.util.Patterns

/** Tells whether a text is an e-mail address. */
class EmailRequestValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
