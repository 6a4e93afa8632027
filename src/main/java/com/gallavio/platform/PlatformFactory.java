/*
 * Static holder of single shared instances, each created once when the class loads and handed out
 * unchanged by its getter.
 */
package com.gallavio.platform;

import android.os.Environment;

import com.gallavio.client.controller.WatchFolderController;

import java.util.ArrayList;

/**
 * The platform's parts that the app's core shares: its list of sources, the watch folders and
 * the device's storage.
 */
public final class PlatformFactory {

    /** Where the app's core tells the ids of its sources; no part of the platform reads them back. */
    public static class SourceList {
        public void setSources(ArrayList<Integer> sources) {
        }
    }

    /** The device's storage. */
    public static class Storage {
        public boolean isMemoryCardPresent() {
            // A card mounted read-only reports MEDIA_MOUNTED_READ_ONLY, so it counts as absent
            // here, as removed or unmounted storage does.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }

    private static final SourceList sourceList = new SourceList();
    /**
     * Built eagerly with the class, so every caller shares this one controller.
     */
    private static final WatchFolderController watchFolderController = new WatchFolderController();
    private static final Storage storage = new Storage();

    private PlatformFactory() {
    }

    public static SourceList getSourceList() {
        return sourceList;
    }

    public static WatchFolderController getWatchFolderController() {
        return watchFolderController;
    }

    public static Storage getStorage() {
        return storage;
    }
}
