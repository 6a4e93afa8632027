/*
 * A single yes-or-no check per plugin, answered by the implementations.
 */
package com.gallavio.client.controller

import app.media.source.plugin.MediaPlugin

/** Tells whether a source holds items that are not backed up yet. */
interface UnprotectedItemsNotifier {
    fun hasUnprotectedItems(plugin: MediaPlugin): Boolean
}
