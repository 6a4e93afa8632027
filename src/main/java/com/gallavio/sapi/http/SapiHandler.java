package com.gallavio.sapi.http;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.Credentials;

/**
 * Speaks to the SAPI server for the user whose settings it is given. The credentials are read
 * from the settings at each request, so a sign-in after the handler was built is seen.
 */
public class SapiHandler {

    private final Configuration configuration;

    public SapiHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The user's current credentials; null, or without a user name, before the first sign-in.
     */
    public Credentials getCredentials() {
        return configuration.getCredentials();
    }
}
