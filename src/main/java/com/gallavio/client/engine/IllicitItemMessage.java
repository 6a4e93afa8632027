package com.gallavio.client.engine;

import com.gallavio.util.bus.BusMessage;

/**
 * Tells that the server flagged an item as illicit.
 */
public class IllicitItemMessage implements BusMessage {
}
