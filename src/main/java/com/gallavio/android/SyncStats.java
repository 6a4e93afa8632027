package com.gallavio.android;

/**
 * The statistics of the syncs run since the app started.
 */
public class SyncStats {
}
