/*
 * Delivers each posted object to every listener, in the order they were added, on the posting
 * thread.
 */
package core.client.events;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's events, handed to every listener added.
 */
public class AppEventBus {

    /** Receives the app's events. */
    public interface Listener {
        void onEvent(Object event);
    }

    private final Context context;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public AppEventBus(Context context) {
        this.context = context;
    }

    public void addListener(Listener listener) {
        // Duplicates are kept: a listener added twice gets each event twice, and remove takes away
        // one entry.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void post(Object event) {
        // Iterates a snapshot, so listeners may add or remove listeners during post.
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
