/*
 * Static helpers between ItemRecord rows and a plugin's metadata Table: lookups by local id or
 * guid, column reads, and writes. saveMetadata ties them together. It loads the row, changes one
 * field, sets dirty to 1 and writes the row back. Only then does it queue SaveMetadataWorker with
 * the item id, the field and the plugin id.
 */
package com.gallavio.client.source.media;

import android.content.Context;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.android.work.media.SaveMetadataWorker;
import com.gallavio.client.storage.ItemEnumeration;
import com.gallavio.client.storage.ItemRecord;
import com.gallavio.client.storage.Table;
import com.gallavio.media.model.Item;

/**
 * The media items of the plugins' tables.
 */
public final class MediaItemFactory {

    private MediaItemFactory() {
    }

    /**
     * Throws through Table.getRecord when the id has no row; findItem gives null instead.
     */
    public static ItemRecord create(Long itemId, Table table) {
        return table.getRecord(itemId);
    }

    /** The item of the local id, or null when the table has none. */
    public static ItemRecord findItem(long itemId, Table table) {
        ItemEnumeration items = table.query(table.createIdFilter(itemId));
        try {
            return items.hasMoreElements() ? (ItemRecord) items.nextElement() : null;
        } finally {
            // Closed in finally, so the enumeration is also released when nextElement throws.
            items.close();
        }
    }

    public static String guidOf(ItemRecord item) {
        // getColumn throws for a record without a guid column, such as the size-only records that
        // SpaceSaver builds.
        return (String) item.getValue(item.getColumn("guid"));
    }

    public static String mediaTypeOf(ItemRecord item) {
        return (String) item.getValue(item.getColumn("media_type"));
    }

    public static void save(ItemRecord item, Table table) {
        table.update(item);
    }

    /**
     * Keeps a server item in the table; an item already there keeps its local id.
     */
    public static void save(Item item, Table table) {
        // When the guid is already in the table, that row stays untouched, its name and media type
        // included.
        table.insertIfAbsent(item.getGuid(), item.getMediaType(), item.getName());
    }

    public static long getItemIdFromGuid(String guid, Table table) {
        return table.getIdOfGuid(guid);
    }

    /**
     * Changes one metadata field of the plugin's item on the device, such as its "name" or its
     * "favorite" (1 starred, 0 not), marks the item dirty, and has SaveMetadataWorker send the
     * change to the server.
     */
    public static void saveMetadata(Context context, MediaPlugin plugin, long itemId, String field, Object value) {
        Table table = plugin.getMetadataTable();
        ItemRecord item = create(itemId, table);
        item.setValue(item.getColumn(field), value);
        // A Long, because Table.update stores Long values as integers and every other value as a
        // string.
        item.setValue(item.getColumn("dirty"), 1L);
        save(item, table);
        SaveMetadataWorker.enqueue(context, itemId, new String[]{field}, plugin.getId());
    }
}
