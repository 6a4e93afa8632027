package com.gallavio.client.services;

import com.gallavio.client.controller.Controller;

/**
 * The user's subscriptions, for the controller.
 */
public class SubscriptionsService {

    private final Controller controller;

    public SubscriptionsService(Controller controller) {
        this.controller = controller;
    }
}
