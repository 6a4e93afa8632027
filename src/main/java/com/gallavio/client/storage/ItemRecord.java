package com.gallavio.client.storage;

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

    /**
     * The column of the name; throws when the item has no such column.
     */
    public int getColumn(String name) {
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
        values[column] = value;
    }
}
