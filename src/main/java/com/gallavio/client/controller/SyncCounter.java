/*
 * setInitTime has an empty body, so it may be called any number of times, in any order.
 */
package com.gallavio.client.controller;

/**
 * Told when the app's core was started, for the sync statistics; none is kept here.
 */
public class SyncCounter {

    public void setInitTime(long initTime) {
    }
}
