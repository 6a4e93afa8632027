/*
 * Holds the value types that describe playback; the base class reports UNDEFINED, the only mode
 * the enum has.
 */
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

    /** Where the playback stands: the position of its item among the previewer's items. */
    public static class PlaybackInfo {
        /**
         * OpenItemController fills it with the cursor position, clamped to 0 or more.
         */
        private final Integer position;

        public PlaybackInfo(Integer position) {
            this.position = position;
        }

        public Integer getPosition() {
            return position;
        }
    }
}
