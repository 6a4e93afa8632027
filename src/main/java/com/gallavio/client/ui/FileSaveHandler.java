/*
 * A single call that takes the target folder, the previewer screen and a forced flag.
 */
package com.gallavio.client.ui;

import java.io.File;

/** Saves the previewed item into a folder the user picked. */
public interface FileSaveHandler {
    void saveToPath(File folder, OpenItemScreen screen, boolean forced);
}
