/*
 * Asks AndroidConfiguration.getUser anew on every getAccount call; nothing is cached here.
 */
package com.gallavio.client.account;

import com.gallavio.android.AndroidConfiguration;

/**
 * Reads the user's account from the settings.
 */
public class AccountHelper {

    private final AndroidConfiguration settings;

    public AccountHelper(AndroidConfiguration settings) {
        this.settings = settings;
    }

    public Account getAccount() {
        return settings.getUser();
    }
}
