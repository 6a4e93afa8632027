/*
 * Reads the error of a SAPI answer already parsed into an org.json JSONObject: isSapiError tests
 * for an error object, and extractFromSapiResponse copies its code and message into an immutable
 * value.
 */
package com.gallavio.sapisync;

import org.json.JSONObject;

/**
 * The error of a SAPI answer: the envelope's {"error": {"code", "message"}}.
 */
public class SapiResultError {

    private final String errorCode;
    private final String errorMessage;

    private SapiResultError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static boolean isSapiError(JSONObject response) {
        return response.optJSONObject("error") != null;
    }

    /**
     * Call only after isSapiError returned true; without an error object, error is null and the
     * next line throws NullPointerException.
     */
    public static SapiResultError extractFromSapiResponse(JSONObject response) {
        JSONObject error = response.optJSONObject("error");
        return new SapiResultError(error.optString("code"), error.optString("message"));
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
