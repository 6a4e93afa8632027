/*
 * Keeps the controller it is built with and has no other members.
 */
package com.gallavio.client.controller;

/**
 * Handles the errors the server answers with, for the controller.
 */
public class ServerErrorHandler {

    private final Controller controller;

    public ServerErrorHandler(Controller controller) {
        this.controller = controller;
    }
}
