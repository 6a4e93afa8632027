package com.gallavio.sapi.rest;

/**
 * Makes Retrofit services for the server's REST API. Authenticated services send the user's
 * credentials with every request; plain services send none.
 */
public interface RestProvider {

    <T> T createService(Class<T> service);

    <T> T createAuthenticatedService(Class<T> service);
}
