package com.gallavio.client.source.family;

import com.gallavio.util.bus.BusMessage;

/**
 * Tells that an item was added to the family space.
 */
public class FamilyItemAdded implements BusMessage {
}
