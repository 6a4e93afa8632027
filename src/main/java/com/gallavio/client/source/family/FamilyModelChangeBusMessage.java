package com.gallavio.client.source.family;

import com.gallavio.util.bus.BusMessage;

/**
 * Tells that the family space changed.
 */
public class FamilyModelChangeBusMessage implements BusMessage {
}
