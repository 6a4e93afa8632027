package com.gallavio.client.configuration;

import java.util.concurrent.TimeUnit;

/**
 * How the app's HTTP connections are set up: their timeouts.
 */
public class HttpConfigurator {

    public long getConnectTimeoutMillis() {
        return TimeUnit.SECONDS.toMillis(30);
    }

    public long getReadTimeoutMillis() {
        return TimeUnit.SECONDS.toMillis(60);
    }
}
