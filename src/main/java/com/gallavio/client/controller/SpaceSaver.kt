/*
 * Matches the device's media store against the server's item list by (name, size) pair, and
 * reports or deletes the matches. Each public call fetches a fresh server listing and recomputes
 * the matches. A getBatchDeleteInfo result and a later deleteItems can therefore differ if either
 * side changed in between. getBatchDeleteInfo pairs with buildDeleteCallback: the records it
 * builds carry only a size column, and the callback sums that column.
 */
package com.gallavio.client.controller

import android.content.ContentResolver
import app.freespace.FreeUpStorageViewModel.BatchDeleteInfo
import com.gallavio.client.storage.ItemRecord
import com.gallavio.functional.Callback
import com.gallavio.manualbackup.MediaStoreItem
import com.gallavio.manualbackup.MediaStoreProvider
import com.gallavio.media.sapi.MediaSapiClient

/**
 * Frees space on the device: the device's pictures and videos that are backed up already, that
 * is on the server with the same name and size, may be deleted from the device. Every call asks
 * the server, so it runs off the main thread.
 */
class SpaceSaver(
    private val mediaStore: MediaStoreProvider,
    private val mediaClient: MediaSapiClient,
    private val contentResolver: ContentResolver
) {

    private fun freeableItems(): List<MediaStoreItem> {
        // A set of (name, size) pairs, so a device item matches only when both agree; for example,
        // a 1024-byte "a.jpg" on the server does not match a 2048-byte "a.jpg" on the device.
        val backedUp = mediaClient.getItems().blockingGet().map { it.name to it.size }.toSet()
        return mediaStore.items().filter { (it.name to it.size) in backedUp }
    }

    private fun info(items: List<MediaStoreItem>) = SpaceSaverInfo(items.size, items.sumOf { it.size })

    fun computeFreeableSpace(): SpaceSaverInfo = info(freeableItems())

    /** The freeable items, for a deletion the user consents to (the uris) and its callback (the items). */
    fun getBatchDeleteInfo(): BatchDeleteInfo {
        val items = freeableItems()
        // Each record has id -1 and the single column SIZE, which is all that buildDeleteCallback
        // reads back through getColumn.
        return BatchDeleteInfo(items.map { it.uri }, items.map { ItemRecord(-1, arrayOf(SIZE), arrayOf<Any>(it.size)) })
    }

    /** Once the items are deleted, tells how many and how much space they took. */
    fun buildDeleteCallback(items: List<ItemRecord>): Callback<SpaceSaverInfo> =
        Callback { SpaceSaverInfo(items.size, items.sumOf { it.getValue(it.getColumn(SIZE)) as Long }) }

    /** Deletes the freeable items at once; tells about those deleted. */
    fun deleteItems(): SpaceSaverInfo =
        info(freeableItems().filter { contentResolver.delete(it.uri, null, null) > 0 })

    private companion object {
        const val SIZE = "size"
    }
}
