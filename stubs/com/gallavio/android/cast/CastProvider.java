/*
 * Hands out one shared StandInCast for every activity; it records volume steps and the last
 * prepared and cast items, and canHandle ignores the item and plugin.
 */
package com.gallavio.android.cast;

import android.app.Activity;

import app.media.source.plugin.MediaPlugin;

import com.gallavio.client.controller.Cast;
import com.gallavio.client.storage.ItemRecord;

/**
 * Stand-in for the cast device SDK: one device, not connected unless a test connects it; it keeps
 * what it was given so tests can look.
 */
public final class CastProvider {

    private static final CastProvider instance = new CastProvider();

    public final StandInCast cast = new StandInCast();

    public static CastProvider getInstance() {
        return instance;
    }

    public Cast getCast(Activity activity) {
        return cast;
    }

    public static class StandInCast implements Cast {
        public boolean connected;
        public int volume;
        public ItemRecord prepared;
        public ItemRecord cast;

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void volumeUp() {
            volume++;
        }

        @Override
        public void volumeDown() {
            volume--;
        }

        @Override
        public void prepareItem(MediaPlugin plugin, ItemRecord item) {
            prepared = item;
        }

        @Override
        public void castItem(MediaPlugin plugin, ItemRecord item) {
            cast = item;
        }

        @Override
        public boolean canHandle(ItemRecord item, MediaPlugin plugin) {
            return connected;
        }

        @Override
        public void prepareVideo() {
        }
    }
}
