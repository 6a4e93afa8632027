/*
 * Wraps a java.io.File for a non-empty path, adding an existence test and directory creation that
 * report failure as IOException.
 */
package com.gallavio.util;

import java.io.File;
import java.io.IOException;

/**
 * A file or directory of the device, by path.
 */
public class FileAdapter {

    private final File file;

    public FileAdapter(String path) throws IOException {
        // A null or empty path fails here rather than at first use.
        if (path == null || path.isEmpty()) {
            throw new IOException("Empty path");
        }
        this.file = new File(path);
    }

    public static String getFileSeparator() {
        return File.separator;
    }

    public boolean exists() throws IOException {
        return file.exists();
    }

    /**
     * Creates the directory and any missing parent.
     */
    public void mkdir() throws IOException {
        // mkdirs returns false when the directory already exists, so that case passes.
        if (!file.mkdirs() && !file.isDirectory()) {
            throw new IOException("Cannot create directory " + file);
        }
    }
}
