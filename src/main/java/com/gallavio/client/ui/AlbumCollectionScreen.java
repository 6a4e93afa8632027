package com.gallavio.client.ui;

import com.gallavio.client.controller.MontageAvailabilityListener;

/** The screen of an album collection. */
public interface AlbumCollectionScreen extends MontageAvailabilityListener, ScreenListener {

    /** Shows the collection's count of items again; from any thread. */
    void updateItemsInfo();
}
