/*
 * Immutable pair of user name and password, fixed at construction with no checks; the getters
 * return the values as given.
 */
package com.gallavio.client.configuration;

/**
 * The user name and password the server is called with.
 */
public class Credentials {

    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
