/*
 * Refreshes an album collection screen's item info on every label change: attach keeps the screen
 * and subscribes to LabelChangedMessage on the shared MessageBus, destroy unsubscribes, and each
 * message received calls updateItemsInfo.
 */
package com.gallavio.client.controller;

import com.gallavio.client.services.LabelManager;
import com.gallavio.client.ui.AlbumCollectionScreen;
import com.gallavio.util.bus.BusListener;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.MessageBus;

/** Keeps an album collection's count of items up to date while its labels change. */
public class AlbumCollectionController implements BusListener {

    private AlbumCollectionScreen screen;

    public void attach(AlbumCollectionScreen screen) {
        this.screen = screen;
        MessageBus.getInstance().register(LabelManager.LabelChangedMessage.class, this);
    }

    /**
     * Pairs with attach so that the bus stops delivering to this controller.
     */
    public void destroy() {
        MessageBus.getInstance().unregister(LabelManager.LabelChangedMessage.class, this);
    }

    @Override
    public void receiveMessage(BusMessage message) {
        screen.updateItemsInfo();
    }
}
