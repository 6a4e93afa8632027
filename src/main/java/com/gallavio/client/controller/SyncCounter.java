package com.gallavio.client.controller;

/**
 * When the app's core was started, for the sync statistics.
 */
public class SyncCounter {

    private long initTime;

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }
}
