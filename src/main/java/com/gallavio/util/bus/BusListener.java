/*
 * The callback MessageBus calls, on the posting thread, for each matching message.
 */
package com.gallavio.util.bus;

/**
 * Receives the bus messages of the types it was registered for.
 */
public interface BusListener {
    void receiveMessage(BusMessage message);
}
