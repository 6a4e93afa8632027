/*
 * Every caller gets the same PlatformEnvironmentImpl, created when this class loads and empty
 * until its init runs.
 */
package com.gallavio.platform;

/**
 * Gives the environment the app's core runs in.
 */
public final class PlatformEnvironmentProvider {

    private static final PlatformEnvironment environment = new PlatformEnvironmentImpl();

    private PlatformEnvironmentProvider() {
    }

    public static PlatformEnvironment getEnvironment() {
        return environment;
    }
}
