/*
 * Passes the space saver's current figure through as the banner's state, so each call asks the
 * server again.
 */
package com.gallavio.client.controller

/** The space that could be freed now. */
typealias SpaceSaverState = SpaceSaverInfo

/** Tells the state of space saving, for the banner that offers it. */
class SpaceSaverController(private val spaceSaver: SpaceSaver) {

    fun getState(): SpaceSaverState = spaceSaver.computeFreeableSpace()
}
