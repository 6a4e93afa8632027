/*
 * The core reads only its data directory through this interface.
 */
package com.gallavio.platform;

/**
 * The environment the app's core runs in.
 */
public interface PlatformEnvironment {
    String getDataDirectory();
}
