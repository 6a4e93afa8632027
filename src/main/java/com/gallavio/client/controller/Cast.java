/*
 * Contract for a cast device: connection state and volume, preparing and casting an item of a
 * plugin, and canHandle to ask whether it takes one.
 */
package com.gallavio.client.controller;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.storage.ItemRecord;

/** A cast device the previewer shows its items on. */
public interface Cast {
    boolean isConnected();

    void volumeUp();

    void volumeDown();

    void prepareItem(MediaPlugin plugin, ItemRecord item);

    void castItem(MediaPlugin plugin, ItemRecord item);

    boolean canHandle(ItemRecord item, MediaPlugin plugin);

    void prepareVideo();
}
