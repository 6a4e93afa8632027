/*
 * A single static entry point that turns a client configuration into the SapiHandler the SAPI
 * layer sends its requests through.
 */
package com.gallavio.sapisync.sapi;

import android.content.Context;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.Credentials;
import com.gallavio.client.customization.Customization;
import com.gallavio.sapi.http.SapiHandler;

/**
 * Builds the SAPI handler for the user of a configuration. It touches no singleton, so it can run
 * while the app is still being set up.
 */
public final class SapiHandlerFactory {

    /**
     * Private, so the class only holds the static factory and is never instantiated.
     */
    private SapiHandlerFactory() {
    }

    /**
     * The credentials are the configuration's own; the handler reads them from the configuration
     * at each request instead, so it follows a later sign-in. The customization and the context
     * change nothing.
     */
    public static SapiHandler createHandler(Credentials credentials, Configuration configuration,
                                            Customization customization, Context context) {
        // Each call builds a new handler; none is cached or shared between calls.
        return new SapiHandler(configuration);
    }
}
