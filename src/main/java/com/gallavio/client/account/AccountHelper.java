package com.gallavio.client.account;

import com.gallavio.android.AndroidScreenConfig;

/**
 * Reads the user's account from the settings.
 */
public class AccountHelper {

    private final AndroidScreenConfig settings;

    public AccountHelper(AndroidScreenConfig settings) {
        this.settings = settings;
    }

    public Account getAccount() {
        return settings.getUser();
    }
}
