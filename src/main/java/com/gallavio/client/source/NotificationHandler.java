package com.gallavio.client.source;

/**
 * Shows the notifications of the app's sources.
 */
public interface NotificationHandler {
}
