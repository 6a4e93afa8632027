/*
 * Unlike the library, getInstance here works without an initialized Firebase app.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, which is not reached from here: reports go to the
 * platform log.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal for user " + userId, throwable);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
