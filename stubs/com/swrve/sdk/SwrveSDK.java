package com.swrve.sdk;

/**
 * Stand-in for the in-app messaging SDK, which is not reached from here: identifying a user
 * always fails, since no messaging service is configured.
 */
public final class SwrveSDK {

    private SwrveSDK() {
    }

    /**
     * The error reaches the response before identify returns, since no request is made.
     */
    public static void identify(String userId, SwrveIdentityResponse response) {
        response.onError(503, "No messaging service is configured");
    }
}
