package com.gallavio.client.storage

/** A record of an item: its values by column name. */
class ItemRecord(private val values: Map<String, Any>) {

    fun getValue(column: String): Any = values.getValue(column)
}
