/*
 * View that is told one of three states: not playing, preparing or playing.
 */
package com.gallavio.client.ui.view

/** Shows whether an item is being played. */
interface PlaybackIndicator {
    fun showNotPlaying()
    fun showPlaying()
    fun showPreparing()
}
