/*
 * Holds one row as parallel arrays of column names and values, read and written by the index that
 * getColumn gives. Table.update reads both arrays back to write the row.
 */
package com.gallavio.client.storage;

import android.database.Cursor;

import java.util.Arrays;

/**
 * One item of a table: its values by column.
 */
public class ItemRecord {

    final long id;
    final String[] columns;
    private final Object[] values;

    public ItemRecord(long id, String[] columns, Object[] values) {
        this.id = id;
        this.columns = columns;
        this.values = values;
    }

    /** The item of the cursor's row. */
    public static ItemRecord fromCursor(Cursor cursor) {
        Object[] values = new Object[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            // Integer cells become Long and every other cell is read as a String, so a null cell
            // gives null; for example, favorite 1 becomes 1L.
            values[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i) : cursor.getString(i);
        }
        // _id must be one of the cursor's columns, or getColumnIndexOrThrow throws.
        return new ItemRecord(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getColumnNames(), values);
    }

    public long getId() {
        return id;
    }

    /**
     * The column of the name; throws when the item has no such column.
     */
    public int getColumn(String name) {
        // A linear search by exact name, where the first match wins.
        int column = Arrays.asList(columns).indexOf(name);
        if (column < 0) {
            throw new IllegalArgumentException("No column " + name);
        }
        return column;
    }

    public Object getValue(int column) {
        return values[column];
    }

    public void setValue(int column, Object value) {
        // The constructor kept the caller's array, so this change shows in that array too.
        values[column] = value;
    }
}
