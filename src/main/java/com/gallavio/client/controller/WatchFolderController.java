/*
 * init and start have empty bodies, so calling them in either order does nothing.
 */
package com.gallavio.client.controller;

/**
 * Watches the device's media folders for new items to back up.
 */
public class WatchFolderController {

    public void init() {
    }

    public void start() {
    }
}
