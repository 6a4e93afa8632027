/*
 * A shared store that places named files in a realtimes folder under the app context's cache
 * directory. createFile only builds the path; the caller creates and writes the file itself.
 */
package com.altarel.IMP.realtimes;

import com.gallavio.client.controller.Controller;

import java.io.File;

/**
 * Files the app makes for others to read, such as an edited photo being shared: they live in the
 * app's cache, in the folder its file provider hands out.
 */
public class RealTimesFileStore {

    private static final RealTimesFileStore instance = new RealTimesFileStore();

    public static RealTimesFileStore getInstance() {
        return instance;
    }

    /**
     * A file of that name in the store, its folder made; the expected size is -1 when not known
     * (no space is set aside for it).
     */
    public File createFile(String name, long expectedSize) {
        File folder = new File(Controller.getInstance().getAppContext().getCacheDir(), "realtimes");
        // Runs on every request; a folder that already exists is left as it is.
        folder.mkdirs();
        // The same name always gives the same File, so writing a second file of that name replaces
        // the first.
        return new File(folder, name);
    }
}
