/*
 * Wraps one named SQLite table behind an SQLiteOpenHelper. Every access goes through db(), which
 * opens the writable database and runs CREATE TABLE IF NOT EXISTS on this instance's first use.
 * Rows are found by local _id or by guid. insertIfAbsent adds a guid once, and getIdOfGuid then
 * maps it to its local id.
 */
package com.gallavio.client.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallavio.platform.query.CursorQueryResult;

import java.io.IOException;
import java.util.Arrays;

/**
 * A table of items in the app's database: one row per item, with its server id (guid), media
 * type, name, favorite flag (1 or 0) and dirty flag (1 while a change waits to be sent to the
 * server). The table is created on first use.
 */
public class Table {

    private final SQLiteOpenHelper database;
    private final String name;
    /**
     * Set once db() has run the create statement for this instance. Another instance on the same
     * name runs it again, which IF NOT EXISTS turns into no change.
     */
    private boolean created;

    public Table(SQLiteOpenHelper database, String name) {
        this.database = database;
        this.name = name;
    }

    /**
     * The item of the id; throws when the table has none.
     */
    public ItemRecord getRecord(Long id) {
        // A null id becomes the text "null" and finds no row, so it throws like an absent id.
        try (Cursor cursor = db().query(name, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("No item " + id + " in " + name);
            }
            return ItemRecord.fromCursor(cursor);
        }
    }

    /**
     * The id of the item with the server id; throws when the table has none.
     */
    public long getIdOfGuid(String guid) {
        try (Cursor cursor = db().query(name, new String[]{"_id"}, "guid = ?", new String[]{guid}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("No item " + guid + " in " + name);
            }
            return cursor.getLong(0);
        }
    }

    /**
     * Adds a row for the item with the server id, unless the table has one already.
     */
    public void insertIfAbsent(String guid, String mediaType, String itemName) {
        // Returns early when a row with the guid exists; the cursor is closed before the insert
        // either way.
        try (Cursor cursor = db().query(name, new String[]{"_id"}, "guid = ?", new String[]{guid}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("media_type", mediaType);
        values.put("name", itemName);
        db().insert(name, null, values);
    }

    /**
     * Writes the item's values back to its row.
     */
    public void update(ItemRecord item) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < item.columns.length; i++) {
            Object value = item.getValue(i);
            // Long values are stored as integers; for example, dirty 1L is stored as 1.
            if (value instanceof Long) {
                values.put(item.columns[i], (Long) value);
            } else {
                // Every other value must be a String or null, since any other type fails the cast.
                values.put(item.columns[i], (String) value);
            }
        }
        // All of the record's columns are written, _id included, to the row matched by the
        // record's id.
        db().update(name, values, "_id = ?", new String[]{String.valueOf(item.id)});
    }

    /** Makes sure the table is there before it is queried; the previewer's name for {@link #initialize}. */
    public void open() throws IOException {
        initialize();
    }

    /** A filter for {@link #query}: the selection, then its values. */
    public String[] createIdFilter(long id) {
        return new String[]{"_id = ?", String.valueOf(id)};
    }

    /** The items the filter selects (all of them for a null selection), in the order they were added. */
    public CursorQueryResult query(String... filter) {
        // filter[0] is the selection and the rest are its arguments. For example,
        // createIdFilter(5) gives the selection "_id = ?" with ["5"], and no filter selects every
        // row.
        String[] args = filter.length > 1 ? Arrays.copyOfRange(filter, 1, filter.length) : null;
        return new CursorQueryResult(db().query(name, null, filter.length > 0 ? filter[0] : null, args, null, null, "_id"));
    }

    public void delete(long id) {
        db().delete(name, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Creates the table if it is not there yet. */
    public void initialize() {
        // Only db() is needed here, for its create step.
        db();
    }

    /**
     * synchronized so the created check and the create statement run once per instance when
     * threads race.
     */
    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = database.getWritableDatabase();
        if (!created) {
            // favorite and dirty default to 0, so rows added by insertIfAbsent start unstarred and
            // not dirty.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY, guid TEXT, media_type TEXT,"
                    + " name TEXT, favorite INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0)");
            created = true;
        }
        return db;
    }
}
