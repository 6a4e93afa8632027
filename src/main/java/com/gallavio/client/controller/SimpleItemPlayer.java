/*
 * Acts as a player for sources that cannot play. Each playback call declines with false or does
 * nothing, positions and durations are zero, and skipping is off. Item and status handling come
 * from BaseItemPlayer.
 */
package com.gallavio.client.controller;

import app.media.source.plugin.MediaPlugin;

import android.content.Context;

import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.ScreenListener;

/**
 * A player that plays nothing: it keeps its item and status only.
 */
public class SimpleItemPlayer extends BaseItemPlayer {

    public SimpleItemPlayer(MediaPlugin plugin, Context playerContext) {
        super(plugin, 0, playerContext);
    }

    @Override
    public boolean play(ScreenListener listener) {
        return false;
    }

    @Override
    public boolean attach(ScreenListener listener) {
        return false;
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public void resume() {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void setCurrentPosition(int value) {
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isSkipDisabled() {
        // Always true, since there is nothing to skip through.
        return true;
    }

    @Override
    public void quit(OpenItemScreen screen) {
    }

    @Override
    protected Playback.PlaybackMode getPlaybackMode() {
        return Playback.PlaybackMode.UNDEFINED;
    }

    @Override
    protected boolean runsInBackground() {
        // Never runs in the background, so nothing outlives the screen.
        return false;
    }
}
