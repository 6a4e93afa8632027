package com.gallavio.http;

import com.gallavio.client.configuration.HttpConfigurator;

/**
 * Holds the HTTP configuration the app's connections use.
 */
public class HttpServices {

    private static final HttpServices instance = new HttpServices();

    private HttpConfigurator configurator = new HttpConfigurator();

    public static HttpServices getInstance() {
        return instance;
    }

    public HttpConfigurator getConfigurator() {
        return configurator;
    }

    public void setConfigurator(HttpConfigurator configurator) {
        this.configurator = configurator;
    }
}
