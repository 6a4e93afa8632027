/*
 * Immutable holder of one used-space figure in bytes, fixed at construction; no total or limit is
 * kept.
 */
package com.gallavio.client.account;

/** The user's storage on the server: the bytes used. */
public class AccountQuota {

    private final long usedSpace;

    public AccountQuota(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }
}
