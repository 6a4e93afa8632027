package com.gallavio.client.controller;

/** Playback of the previewer's items. */
public final class Playback {

    private Playback() {
    }

    /** Where the playback stands: the position of its item among the previewer's items. */
    public static class PlaybackInfo {
        private final Integer position;

        public PlaybackInfo(Integer position) {
            this.position = position;
        }

        public Integer getPosition() {
            return position;
        }
    }
}
