/*
 * Holder of one static entry point, initialize; the private constructor blocks instances.
 */
package com.gallavio.client.upgrade.easy;

/**
 * Runs the upgrades of the app's data at start.
 */
public final class EasyUpgradersController {

    private EasyUpgradersController() {
    }

    public static void initialize() {
    }
}
