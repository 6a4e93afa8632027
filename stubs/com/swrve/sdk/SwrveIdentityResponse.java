package com.swrve.sdk;

/**
 * Stand-in for the in-app messaging SDK: the answer to an identify call.
 */
public interface SwrveIdentityResponse {
    void onSuccess(String status, String swrveId);

    void onError(int responseCode, String errorMessage);
}
