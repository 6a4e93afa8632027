/*
 * Lets a source add label-and-value pairs to an item's details, given the item, a format string
 * and the localization to word them.
 */
package com.gallavio.client.source.extension

import com.gallavio.client.storage.ItemRecord
import core.client.common.localization.Localization

/** The entries of an item's details that a source adds. */
interface ExtensionSource {
    fun getEntries(item: ItemRecord, format: String, loc: Localization): List<Entry>

    class Entry(val label: String, val value: String)
}
