package com.gallavio.util.bus;

/**
 * Marker for what goes over the message bus.
 */
public interface BusMessage {
}
