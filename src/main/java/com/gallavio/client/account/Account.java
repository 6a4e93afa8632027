/*
 * Immutable pair of the signed-in user's id and username, both fixed at construction without
 * checks.
 */
package com.gallavio.client.account;

/**
 * The user signed in to the app.
 */
public class Account {

    private final String id;
    private final String username;

    public Account(String id, String username) {
        this.id = id;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
