/*
 * Walks an Android Cursor as an ItemEnumeration of ItemRecords; close closes the cursor.
 */
package com.gallavio.platform.query;

import android.database.Cursor;

import com.gallavio.client.storage.ItemEnumeration;
import com.gallavio.client.storage.ItemRecord;

/** The items of a table query, over its cursor. */
public class CursorQueryResult implements ItemEnumeration {

    private final Cursor cursor;

    public CursorQueryResult(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public boolean hasMoreElements() {
        // A fresh cursor sits before the first row at -1: with 3 rows, positions -1, 0 and 1
        // report more and 2 does not, while an empty cursor reports none.
        return cursor.getPosition() < cursor.getCount() - 1;
    }

    @Override
    public Object nextElement() {
        cursor.moveToNext();
        return ItemRecord.fromCursor(cursor);
    }

    @Override
    public void close() {
        cursor.close();
    }
}
