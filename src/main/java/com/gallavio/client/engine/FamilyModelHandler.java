/*
 * Listens on the message bus and logs the simple class name of each message it receives, at info
 * level. Receiving a message does nothing else.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.Logger;
import com.gallavio.util.bus.BusListener;
import com.gallavio.util.bus.BusMessage;

/**
 * Receives the bus messages it was registered for, on behalf of the controller.
 */
public class FamilyModelHandler implements BusListener {

    private final Controller controller;

    public FamilyModelHandler(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // Passes a lambda rather than a string, so the text is built only when the logger calls
        // it.
        Logger.info("FamilyModelHandler", () -> "Received " + message.getClass().getSimpleName());
    }
}
