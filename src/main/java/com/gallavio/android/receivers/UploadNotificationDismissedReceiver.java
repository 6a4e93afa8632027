/*
 * Broadcast receiver that sets a static flag on any broadcast it gets; isDismissed reads the flag
 * and resetDismissed clears it.
 */
package com.gallavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records that the user swiped the upload notification away. The flag is process-wide, read and
 * cleared by UploadNotificationManager.
 */
public class UploadNotificationDismissedReceiver extends BroadcastReceiver {

    /**
     * volatile, so a set made on the receiver's thread is seen by readers on other threads.
     */
    private static volatile boolean dismissed = false;

    public static boolean isDismissed() {
        return dismissed;
    }

    public static void resetDismissed() {
        dismissed = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dismissed = true;
    }
}
