package com.gallavio.client.engine;

import com.gallavio.util.bus.BusMessage;

/**
 * Tells that the server flagged an item as infected.
 */
public class InfectedItemMessage implements BusMessage {
}
