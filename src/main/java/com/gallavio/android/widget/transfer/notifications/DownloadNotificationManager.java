/*
 * Keeps a system notification in step with the download queue. start subscribes to the queue's
 * states, and each state either cancels the notification or posts a freshly built
 * DownloadTransferNotification under one fixed id, replacing the last one. The singleton and its
 * single subscription keep one follower per process.
 */
package com.gallavio.android.widget.transfer.notifications;

import android.app.NotificationManager;
import android.content.Context;

import com.gallavio.android.widget.transfer.notification.DownloadTransferNotification;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.ui.DialogManager;
import com.gallavio.transfer.TransferItem;
import com.gallavio.transfer.TransferState;
import com.gallavio.transfer.TransferStatus;
import com.gallavio.transfer.download.DownloadQueue;
import com.gallavio.util.RxUtils;

import io.reactivex.disposables.Disposable;

/**
 * Shows the download notification for each state of the download queue's transfers and removes it
 * when they are idle (nothing queued). It uses the slot of the download worker's foreground
 * notification. One instance per process.
 */
public class DownloadNotificationManager {

    private static final int NOTIFICATION_ID = 4587775;

    private static DownloadNotificationManager instance;

    private final Context context;
    private final DialogManager dialogManager;
    private final DownloadQueue downloadQueue;
    private final NotificationManager notificationManager;
    private Disposable disposable;

    /**
     * Only the first call's arguments are kept.
     */
    public static synchronized DownloadNotificationManager getInstance(Context context, Configuration configuration, DialogManager dialogManager) {
        // Synchronized on the class, so concurrent first calls create one instance.
        if (instance == null) {
            instance = new DownloadNotificationManager(context, dialogManager);
        }
        return instance;
    }

    private DownloadNotificationManager(Context context, DialogManager dialogManager) {
        this.context = context.getApplicationContext();
        this.dialogManager = dialogManager;
        this.downloadQueue = DownloadQueue.getInstance(context);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Follows the download queue from now on; a second call does nothing.
     */
    public synchronized void start() {
        // A set disposable means start already ran, and only start assigns it.
        if (disposable != null) {
            return;
        }
        // States arrive on whatever thread the queue emits on. An error is logged, and by the Rx
        // contract it ends the subscription.
        disposable = downloadQueue.observeState()
                .subscribe(this::showNotification, RxUtils.LOG_ERROR);
    }

    private void showNotification(TransferState<TransferItem> state) {
        if (state.getStatus() == TransferStatus.Idle) {
            // An Idle state removes the notification; cancelling an id with nothing shown does
            // nothing.
            notificationManager.cancel(NOTIFICATION_ID);
        } else {
            // Posting under the same id replaces the notification on screen. The new notification
            // reads the queue state again itself, so the state passed here only chooses between
            // cancel and post.
            notificationManager.notify(NOTIFICATION_ID,
                    DownloadTransferNotification.create(context, downloadQueue, dialogManager).getNotification());
        }
    }
}
