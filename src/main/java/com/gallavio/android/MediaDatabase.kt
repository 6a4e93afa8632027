package com.gallavio.android

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's local database of media, one per process.
 */
class MediaDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "media.db", null, 1) {

    /** The media table holds the user's items known on this device, by their server guid. */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, name TEXT, media_type TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        @Volatile private var instance: MediaDatabase? = null

        fun getInstance(context: Context): MediaDatabase =
            instance ?: synchronized(this) {
                instance ?: MediaDatabase(context.applicationContext).also { instance = it }
            }
    }
}
