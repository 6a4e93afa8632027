/*
 * Static factory that returns a new, unattached AlbumCollectionController on each call; attach
 * must follow before messages arrive.
 */
package com.gallavio.client.controller;

/** Makes the controllers of album collections. */
public final class AlbumCollectionControllerFactory {

    private AlbumCollectionControllerFactory() {
    }

    public static AlbumCollectionController create() {
        return new AlbumCollectionController();
    }
}
