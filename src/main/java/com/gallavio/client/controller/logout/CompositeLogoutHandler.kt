/*
 * Passes one logout call on to a fixed list of handlers, one after another, in the order given to
 * create.
 */
package com.gallavio.client.controller.logout

import com.gallavio.client.controller.Controller

/**
 * Runs each of its logout steps in order.
 */
class CompositeLogoutHandler private constructor(private val handlers: List<LogoutHandler>) : LogoutHandler {

    override fun logout() {
        // A handler that throws stops the handlers after it from running.
        handlers.forEach { it.logout() }
    }

    companion object {
        @JvmStatic
        fun create(controller: Controller, vararg handlers: LogoutHandler) = CompositeLogoutHandler(handlers.toList())
    }
}
