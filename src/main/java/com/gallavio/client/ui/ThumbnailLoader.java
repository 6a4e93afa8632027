package com.gallavio.client.ui;

import android.graphics.Bitmap;

import com.gallavio.util.Dimension;

/** Loads the thumbnails of items; off the main thread. */
public interface ThumbnailLoader {

    /** The thumbnail of the item of the local id, or null when there is none. */
    Bitmap loadThumbnail(long itemId, Dimension size);
}
