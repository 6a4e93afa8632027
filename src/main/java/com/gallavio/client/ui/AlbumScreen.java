/*
 * Contract for an album screen with a single call, refreshLabel.
 */
package com.gallavio.client.ui;

/** The screen of an album. */
public interface AlbumScreen {

    void refreshLabel();
}
