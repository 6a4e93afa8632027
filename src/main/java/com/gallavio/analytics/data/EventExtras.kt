/*
 * Collects key-value extras in insertion order and prints them through the map's own toString.
 */
package com.gallavio.analytics.data

import com.gallavio.analytics.constants.ExtraKey

/** The extras of a tracked screen view, written as "{ITEM=picture}". */
class EventExtras {
    private val values = LinkedHashMap<ExtraKey, Any?>()

    /**
     * Returns this for chaining; a repeated key takes the new value but keeps its first place.
     */
    fun put(key: ExtraKey, value: Any?) = apply { values[key] = value }

    override fun toString() = values.toString()
}
