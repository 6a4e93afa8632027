/*
 * Holds one label's values and formats them for display. getLabelItemsAndState turns the counts
 * into localized text. buildLabelItemAndShareString writes the items into a plugin's metadata
 * table, then reads back the local id of the first item as the cover. coverId is set only by that
 * method, so getCoverId gives 0 until it runs; getFirstAlbumCoverId runs it on the first child
 * label. Whether a label is shared depends on link alone.
 */
package com.gallavio.client.source;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.source.media.MediaItemFactory;
import com.gallavio.media.model.Item;

import java.util.List;

import core.client.common.localization.Localization;

/**
 * A label (album) of the user's items, as the server tells it: its name, date, origin, items, the
 * address it is shared at (none while not shared) and its members. A collection of labels holds
 * labels instead of items.
 */
public class Label {

    public enum Capability {
        REMOVE_ITEMS_FROM_LABEL
    }

    private final long id;
    private final String name;
    private String date;
    private String origin;
    private List<Item> items;
    private List<Label> labels;
    private String link;
    private List<String> members;
    /**
     * transient, so serializers that honor the keyword skip it; it holds a device-side table id.
     */
    private transient long coverId;

    public Label(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDateRepresentation() {
        return date;
    }

    public String getOrigin() {
        return origin;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public List<String> getMembers() {
        return members;
    }

    public boolean isShared() {
        return link != null;
    }

    /** The local id of its cover item, once {@link #buildLabelItemAndShareString} has run; 0 before. */
    public long getCoverId() {
        return coverId;
    }

    /** How many items (or labels, for a collection) it holds, and whether it is shared. */
    public String getLabelItemsAndState(Localization localization) {
        // A collection is told apart by a non-null labels list. For example, 3 child albums give
        // the "label_albums" text for 3; otherwise items.size() is counted.
        String count = labels != null
                ? localization.getLanguageWithCount("label_albums", labels.size())
                : localization.getLanguageWithCount("label_items", items.size());
        return isShared() ? localization.getLanguageWithParam("label_items_shared", count) : count;
    }

    /** Keeps its items in the plugin's table, where its first item is its cover. */
    public void buildLabelItemAndShareString(MediaPlugin plugin) {
        // Saving comes first, because getItemIdFromGuid throws for a guid that is not in the
        // table.
        for (Item item : items) {
            MediaItemFactory.save(item, plugin.getMetadataTable());
        }
        // An empty list gives 0, the same value as before any build.
        coverId = items.isEmpty() ? 0 : MediaItemFactory.getItemIdFromGuid(items.get(0).getGuid(), plugin.getMetadataTable());
    }

    /** A collection's cover: the cover of its first album, 0 with none. */
    public long getFirstAlbumCoverId(MediaPlugin plugin) {
        if (labels.isEmpty()) {
            return 0;
        }
        labels.get(0).buildLabelItemAndShareString(plugin);
        return labels.get(0).getCoverId();
    }

    public boolean isSupported(Capability capability) {
        return false;
    }
}
