/*
 * An eagerly created, process-wide instance. Its setConfigurator accepts an HttpConfigurator and
 * returns without storing or using it.
 */
package com.gallavio.http;

import com.gallavio.client.configuration.HttpConfigurator;

/**
 * Where the app's start hands its HTTP configuration; the connections are set up by RestProvider,
 * so the configuration is not kept.
 */
public class HttpServices {

    private static final HttpServices instance = new HttpServices();

    public static HttpServices getInstance() {
        return instance;
    }

    public void setConfigurator(HttpConfigurator configurator) {
    }
}
