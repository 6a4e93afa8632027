package com.gallavio.client.source.media

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.gallavio.client.storage.Table
import com.gallavio.media.model.Item

/** The local records of media items, found by their server guid. */
object MediaItemFactory {

    /** The local id of the item; throws when the table does not hold it. */
    @JvmStatic
    fun getItemIdFromGuid(guid: String, source: Table): Long =
        source.database.rawQuery("SELECT _id FROM ${source.name} WHERE guid = ?", arrayOf(guid)).use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else throw NoSuchElementException("No local item $guid")
        }

    /** Keeps the item in the table; an item already there keeps its local id. */
    @JvmStatic
    fun save(item: Item, table: Table) {
        val values = ContentValues()
        values.put("guid", item.guid)
        values.put("name", item.name)
        values.put("media_type", item.mediaType)
        table.database.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }
}
