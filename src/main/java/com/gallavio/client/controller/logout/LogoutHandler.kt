/*
 * A single-method contract for a step run at logout.
 */
package com.gallavio.client.controller.logout

interface LogoutHandler {
    fun logout()
}
