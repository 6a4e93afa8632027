/*
 * Process-wide holder of the current account, created eagerly; the account is null until
 * setAccount runs.
 */
package com.gallavio.client.account;

/**
 * Holds the account the app works for.
 */
public class AccountRegistry {

    private static final AccountRegistry instance = new AccountRegistry();

    /**
     * Volatile so that an account set on one thread is seen by reads on any other.
     */
    private volatile Account account;

    public static AccountRegistry getInstance() {
        return instance;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
