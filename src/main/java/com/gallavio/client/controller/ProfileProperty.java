/*
 * Names the profile fields and the string key each is stored under, for example EMAIL under
 * "email"; the class cannot be instantiated.
 */
package com.gallavio.client.controller;

/**
 * The properties of the user's profile.
 */
public final class ProfileProperty {

    private ProfileProperty() {
    }

    /** A profile property, stored under its key. */
    public enum Property {
        USERID("userid"),
        FIRSTNAME("firstname"),
        LASTNAME("lastname"),
        EMAIL("email");

        private final String key;

        Property(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
