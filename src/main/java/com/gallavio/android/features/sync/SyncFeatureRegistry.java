package com.gallavio.android.features.sync;

/**
 * The sync features the app offers.
 */
public class SyncFeatureRegistry {
}
