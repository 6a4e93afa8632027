/*
 * One shared bus maps each message class to its listeners, and post hands a message to the
 * listeners of its exact class, in the order they registered.
 */
package com.gallavio.util.bus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide bus: listeners register for a message class and get every message of that class
 * posted afterwards, on the posting thread.
 */
public class MessageBus {

    private static final MessageBus instance = new MessageBus();

    private final Map<Class<?>, List<BusListener>> listeners = new ConcurrentHashMap<>();

    public static MessageBus getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two first registrations for one class cannot each put a new list and
     * lose a listener; registering the same listener twice keeps one entry.
     */
    public synchronized void register(Class<? extends BusMessage> type, BusListener listener) {
        List<BusListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(Class<? extends BusMessage> type, BusListener listener) {
        List<BusListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(BusMessage message) {
        // Looks up the message's runtime class only, so a listener registered for a superclass
        // gets no subclass messages; a null message throws NullPointerException.
        List<BusListener> list = listeners.get(message.getClass());
        if (list != null) {
            // Iterates a snapshot, so a listener may unregister itself during post and the rest
            // are still called.
            for (BusListener listener : list) {
                listener.receiveMessage(message);
            }
        }
    }
}
