package com.gallavio.client.storage

import android.database.sqlite.SQLiteDatabase
import com.gallavio.android.MediaDatabase
import com.gallavio.client.controller.Controller

/** A table of the app's local media database. */
class Table(val name: String) {

    val database: SQLiteDatabase
        get() = MediaDatabase.getInstance(Controller.getInstance().appContext).writableDatabase
}
