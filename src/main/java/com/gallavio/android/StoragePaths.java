/*
 * Gives the absolute path of a folder named data inside the app's private files directory;
 * building the File does not create the folder.
 */
package com.gallavio.android;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own files on the device.
 */
public final class StoragePaths {

    private StoragePaths() {
    }

    public static String getDataDirectory(Context context) {
        return new File(context.getFilesDir(), "data").getAbsolutePath();
    }
}
