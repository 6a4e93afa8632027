/*
 * Logs every event from the app event bus at debug level, through its toString, and does nothing
 * else.
 */
package com.gallavio.client.source;

import com.gallavio.util.Logger;

import core.client.events.AppEventBus;

/**
 * Logs the events of the app's sources.
 */
public class SourceEventListener implements AppEventBus.Listener {

    @Override
    public void onEvent(Object event) {
        Logger.debug("SourceEventListener", () -> "Source event " + event);
    }
}
