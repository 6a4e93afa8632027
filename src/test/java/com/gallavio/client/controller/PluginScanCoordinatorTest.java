/*
 * Checks that scanPlugins runs, with the given options, the scanner of each plugin that has one.
 * It skips a plugin whose scanner is null and fails when any scanner's Completable fails.
 */
package com.gallavio.client.controller;

import static org.junit.Assert.assertEquals;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.scanner.ScanOptions;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PluginScanCoordinatorTest {

    @Test
    public void scansEveryPluginWithAScannerAndFailsWhenOneFails() {
        List<ScanOptions> scans = new ArrayList<>();
        // A SourcePlugin here is a lambda giving its scanner, itself a lambda from options to a
        // Completable that records the call.
        SourcePlugin scanning = () -> options -> Completable.fromAction(() -> scans.add(options));
        SourcePlugin withoutScanner = () -> null;
        ScanOptions options = new ScanOptions();

        new PluginScanCoordinator(Arrays.asList(scanning, withoutScanner, scanning))
                .scanPlugins(options).test().assertComplete();
        // Two entries: the scanning plugin is listed twice, and the plugin without a scanner adds
        // none.
        assertEquals(Arrays.asList(options, options), scans);

        SourcePlugin failing = () -> o -> Completable.error(new IllegalStateException("no storage"));
        new PluginScanCoordinator(Arrays.asList(scanning, failing))
                .scanPlugins(options).test().assertError(IllegalStateException.class);
    }
}
