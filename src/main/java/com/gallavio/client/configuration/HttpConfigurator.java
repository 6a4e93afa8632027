package com.gallavio.client.configuration;

/**
 * How the app's HTTP connections are set up; nothing beyond RestProvider's own setup.
 */
public class HttpConfigurator {
}
