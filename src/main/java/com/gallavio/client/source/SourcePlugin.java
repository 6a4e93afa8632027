package com.gallavio.client.source;

import com.gallavio.client.source.scanner.Scanner;

/**
 * A source of the user's media that may look for new content on the device.
 */
public interface SourcePlugin {

    /**
     * @return the plugin's scanner, or null when it has none.
     */
    Scanner getMediaScanner();
}
