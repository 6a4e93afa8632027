/*
 * Defines the contract for a player of string item addresses, plus two bus messages for its
 * changes. One message carries an item with its numeric status and the other carries the new
 * Playback. Callers set an item and then play or prepare it, and listeners such as the source list
 * follow status changes through the bus.
 */
package com.gallavio.client.controller;

import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.ScreenListener;
import com.gallavio.util.bus.BusMessage;

/**
 * Plays a source's items (content addresses). Status: -2 not ready, 0 stopped, 1 preparing,
 * 2 playing, 3 paused.
 */
public interface ItemPlayer {

    /**
     * The source list sets the item first, then calls play or prepare.
     */
    void setItem(String item);

    /** The item set last, or null. */
    String getItem();

    boolean play(ScreenListener listener);

    boolean attach(ScreenListener listener);

    boolean pause();

    void resume();

    void next();

    void previous();

    void prepare();

    void seek(Playback.Position position, int offset);

    /**
     * Returns one of the codes in the interface comment; the source list compares it with -2 to
     * choose play over prepare.
     */
    int getStatus();

    int getCurrentPosition();

    void setCurrentPosition(int value);

    int getDuration();

    boolean isSkipDisabled();

    void quit(OpenItemScreen screen);

    /**
     * The source list passes a TrackList of every row's address here before setting the item.
     */
    void setQueryResultHolder(QueryResultHolder holder);

    /** The status of a player's item changed. */
    class ItemPlayerStatusChangeMessage implements BusMessage {
        private final String item;
        /**
         * A code from the list in the interface comment, for example 2 while playing.
         */
        private final int status;

        public ItemPlayerStatusChangeMessage(String item, int status) {
            this.item = item;
            this.status = status;
        }

        public String getItem() {
            return item;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            // Example: "a.mp3: 3" for a paused item.
            return item + ": " + status;
        }
    }

    /** The way the items are played changed. */
    class ItemPlayerPlaybackChanged implements BusMessage {
        private final Playback playback;

        public ItemPlayerPlaybackChanged(Playback playback) {
            this.playback = playback;
        }

        public Playback getPlayback() {
            return playback;
        }
    }
}
