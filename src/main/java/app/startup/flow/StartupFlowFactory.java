/*
 * Builds the app's startup flow through one static call; the class cannot be instantiated, and
 * restart goes straight to the new flow.
 */
package app.startup.flow;

import android.content.Context;

import com.gallavio.client.ui.startupflow.StartupFlow;

/**
 * Builds the startup flow of the app.
 */
public final class StartupFlowFactory {

    private StartupFlowFactory() {
    }

    public static StartupFlow create(boolean restart, Context context) {
        return new StartupFlow(restart);
    }
}
