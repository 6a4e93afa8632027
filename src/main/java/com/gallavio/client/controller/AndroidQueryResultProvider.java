/*
 * Serves the previewer a query it can run again: subclasses supply query for a table, and
 * getQueryResult runs it against the metadata table of the plugin registered for mediaTypeId, then
 * positions the cursor on itemId. The object crosses Parcel boundaries by Java serialization of
 * the whole subclass, so every subclass field must be serializable.
 */
package com.gallavio.client.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.gallavio.client.storage.ItemEnumeration;
import com.gallavio.client.storage.Table;
import com.gallavio.platform.query.CursorQueryResult;

import java.io.Serializable;

/**
 * A query of a plugin's items that the previewer runs again whenever it needs: the result's cursor
 * stands on the item of {@link #getItemId()}, or before the first row when the query lacks it.
 */
public abstract class AndroidQueryResultProvider implements QueryResultHolder, Serializable {

    /**
     * Reading casts the serialized object back, which yields the concrete subclass that was
     * written.
     */
    public static final Creator<AndroidQueryResultProvider> CREATOR = new Creator<AndroidQueryResultProvider>() {
        @Override
        public AndroidQueryResultProvider createFromParcel(Parcel in) {
            return (AndroidQueryResultProvider) in.readSerializable();
        }

        @Override
        public AndroidQueryResultProvider[] newArray(int size) {
            return new AndroidQueryResultProvider[size];
        }
    };

    private final int mediaTypeId;
    private Long itemId;

    protected AndroidQueryResultProvider(int mediaTypeId, Long itemId) {
        this.mediaTypeId = mediaTypeId;
        this.itemId = itemId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /** The rows of the query, the item among them. */
    protected abstract CursorQueryResult query(Table table);

    public ItemEnumeration getQueryResult(Context context) {
        CursorQueryResult result = query(Controller.getInstance().getPluginRegistry().getPlugin(mediaTypeId).getMetadataTable());
        Cursor cursor = result.getCursor();
        // Throws IllegalArgumentException when the query's rows have no _id column.
        int idColumn = cursor.getColumnIndexOrThrow("_id");
        // For rows 5, 9 and 12 with itemId 9, the second moveToNext reaches 9 and the cursor is
        // returned standing on that row; a null itemId skips the scan.
        while (itemId != null && cursor.moveToNext()) {
            if (cursor.getLong(idColumn) == itemId) {
                return result;
            }
        }
        // Reached on a miss, with the cursor past the last row, or on a null itemId; -1 puts it
        // before the first row.
        cursor.moveToPosition(-1);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
