/*
 * Base class for the tests in this package. The server is started once per test class; before each
 * test its data is reset and the app's settings get its user name and password. Subclasses reach
 * both through the server and app fields.
 */
package com.gallavio.dal;

import com.gallavio.android.AppInitializer;

import org.junit.Before;
import org.junit.BeforeClass;

import sapi.standin.SapiStandIn;

/**
 * Tests of the app signed in to the server stand-in as its user, with the stand-in's data fresh.
 */
public abstract class SignedInTest {

    protected static SapiStandIn server;
    protected AppInitializer app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SapiStandIn.start();
    }

    @Before
    public void signIn() {
        server.reset();
        app = AppInitializer.getInstance();
        app.getSettings().setCredentials(SapiStandIn.USERNAME, SapiStandIn.PASSWORD);
    }
}
