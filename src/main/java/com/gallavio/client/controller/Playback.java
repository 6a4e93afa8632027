package com.gallavio.client.controller;

/**
 * How a player plays its items.
 */
public class Playback {

    public enum PlaybackMode { UNDEFINED }

    /** A direction to seek in. */
    public enum Position { BACKWARD, FORWARD }

    public PlaybackMode getPlaybackMode() {
        return PlaybackMode.UNDEFINED;
    }
}
