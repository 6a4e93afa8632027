/*
 * Shared base for item players: it keeps the current item, a status whose every change is posted
 * on MessageBus with the item, and a queue taken from the query result holder when that is a
 * TrackList, else just the item itself. next and previous move through that queue and call
 * prepare, which subclasses override.
 */
package com.gallavio.client.controller;

import android.content.Context;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.util.bus.MessageBus;

import java.util.Collections;
import java.util.List;

/**
 * A player's item, status and queue (a TrackList holder); each status change is posted on the
 * bus.
 */
public abstract class BaseItemPlayer implements ItemPlayer {

    protected String item;
    protected final MediaPlugin ownerPlugin;
    protected QueryResultHolder queryResultHolder;
    protected final Context playerContext;
    private int status;

    public BaseItemPlayer(MediaPlugin plugin, int status, Context playerContext) {
        this.ownerPlugin = plugin;
        this.status = status;
        this.playerContext = playerContext;
    }

    @Override
    public void setItem(String item) {
        this.item = item;
    }

    @Override
    public String getItem() {
        return item;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Posts even when the status is unchanged; the message carries the item current at that
     * moment.
     */
    public void setStatus(int status) {
        this.status = status;
        sendStatusChangeMessage(new ItemPlayerStatusChangeMessage(item, status));
    }

    protected void sendStatusChangeMessage(ItemPlayerStatusChangeMessage message) {
        MessageBus.getInstance().post(message);
    }

    @Override
    public void setQueryResultHolder(QueryResultHolder holder) {
        queryResultHolder = holder;
    }

    protected boolean isSingleTrack() {
        // Without a TrackList the queue is the item alone, so this is then always true.
        return tracks().size() < 2;
    }

    private List<String> tracks() {
        return queryResultHolder instanceof TrackList ? ((TrackList) queryResultHolder).getItems()
                : Collections.singletonList(item);
    }

    /** Makes the neighbour in the queue the item and prepares it; at either end nothing changes. */
    private void skip(int step) {
        List<String> tracks = tracks();
        // For a queue a, b, c, next from b gives index 2 and so c, while next from c gives 3 and
        // nothing moves. An item not in the queue has index -1, so next jumps to the first track
        // and previous does nothing.
        int index = tracks.indexOf(item) + step;
        if (index >= 0 && index < tracks.size()) {
            item = tracks.get(index);
            prepare();
        }
    }

    @Override
    public void next() {
        skip(1);
    }

    @Override
    public void previous() {
        skip(-1);
    }

    /** Nothing to prepare without a player of the item's media. */
    @Override
    public void prepare() {
    }

    @Override
    public void seek(Playback.Position position, int offset) {
        // Any position other than FORWARD subtracts the offset: position 10000 with offset 5000
        // gives 5000, with no clamping here.
        setCurrentPosition(getCurrentPosition() + (position == Playback.Position.FORWARD ? offset : -offset));
    }

    protected abstract Playback.PlaybackMode getPlaybackMode();

    protected abstract boolean runsInBackground();
}
