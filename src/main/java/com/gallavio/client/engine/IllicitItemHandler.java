/*
 * Listens on the message bus and logs the simple class name of every message delivered to it, at
 * info level. Receiving a message does nothing else.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.Logger;
import com.gallavio.util.bus.BusListener;
import com.gallavio.util.bus.BusMessage;

/**
 * Receives the bus messages it was registered for, on behalf of the controller.
 */
public class IllicitItemHandler implements BusListener {

    private final Controller controller;

    public IllicitItemHandler(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // The log text is built inside a lambda, so building it is left to the logger.
        Logger.info("IllicitItemHandler", () -> "Received " + message.getClass().getSimpleName());
    }
}
