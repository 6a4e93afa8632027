/*
 * Broadcast receiver that reads a serializable extra and, when it is a TransferViewIntent, passes
 * it to the upload notification manager. The manager is obtained with the application context and
 * the controller's configuration and display manager.
 */
package com.gallavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavio.android.widget.notification.UploadNotificationManager;
import com.gallavio.client.controller.Controller;
import com.gallavio.transfer.TransferViewIntent;

import java.io.Serializable;

/**
 * Hands a tap on an upload notification button (the TransferViewIntent in "EXTRA_VIEW_INTENT") to
 * the UploadNotificationManager.
 */
public class UploadTransferViewIntentReceiver extends BroadcastReceiver {

    private static final String EXTRA_VIEW_INTENT = "EXTRA_VIEW_INTENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable viewIntent = intent.getSerializableExtra(EXTRA_VIEW_INTENT);
        // A missing extra gives null, which fails instanceof, so such broadcasts are ignored, as
        // are other serializable types.
        if (viewIntent instanceof TransferViewIntent) {
            Controller controller = Controller.getInstance();
            // The application context is passed, not the receiver's, which is valid only during
            // this call.
            UploadNotificationManager.getInstance(context.getApplicationContext(),
                            controller.getConfiguration(),
                            controller.getDisplayManager())
                    .dispatchIntent((TransferViewIntent) viewIntent);
        }
    }
}
