/*
 * Builds one Notification for the download queue. The queue's current state is read and mapped to
 * a view state with localized text, whose title, text, sub-text and progress fill a
 * TransferNotificationBuilder on the download channel. For Waiting and Suspended states the tap
 * action comes from the view state; all other states open the home screen.
 * DownloadNotificationManager builds a new instance for each queue state.
 */
package com.gallavio.android.widget.transfer.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.widget.notification.TransferNotificationBuilder;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DialogManager;
import com.gallavio.client.ui.navigation.DownloadTransferViewStateMapper;
import com.gallavio.client.ui.navigation.TransferViewState;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.transfer.download.DownloadQueue;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * The download notification: the state of the download queue's transfers, as DownloadTransferViewStateMapper maps
 * it. A tap opens the screens of the state's route, or else the home screen.
 */
public class DownloadTransferNotification {

    private final Context context;
    private final DownloadQueue downloadQueue;
    private final DialogManager displayManager;

    private DownloadTransferNotification(Context context, DownloadQueue downloadQueue, DialogManager displayManager) {
        // The application context is kept, so a notification built later does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.downloadQueue = downloadQueue;
        this.displayManager = displayManager;
    }

    public static DownloadTransferNotification create(Context context, DownloadQueue downloadQueue, DialogManager displayManager) {
        return new DownloadTransferNotification(context, downloadQueue, displayManager);
    }

    /**
     * Built for the state of the transfers as it is now.
     */
    public Notification getNotification() {
        Localization localization = AndroidLocalization.getInstance(context);
        // blockingFirst waits on the calling thread for the queue's first state, then drops the
        // subscription.
        TransferViewState viewState = new DownloadTransferViewStateMapper(localization).toViewState(downloadQueue.observeState().blockingFirst());

        TransferNotificationBuilder builder = TransferNotificationBuilder.from(new NotificationCompat.Builder(context,
                ChannelIdProvider.getInstance(context, localization)
                        .getChannelId(ChannelIdProvider.Channel.DOWNLOAD_TRANSFER_NOTIFICATION_CHANNEL)));
        builder.setTitle(viewState.getTitle());
        builder.setText(viewState.getText());
        builder.setSubText(viewState.getSubText());
        // A null progress from the view state removes the bar.
        builder.setProgress(viewState.getProgress());
        builder.setSmallIcon(R.drawable.ic_logo_notify);
        // Not ongoing, so the user can swipe the notification away.
        builder.setOngoing(false);
        builder.setContentIntent(contentIntent(viewState));
        return builder.build();
    }

    private PendingIntent contentIntent(TransferViewState viewState) {
        if (viewState instanceof TransferViewState.Waiting) {
            return ((TransferViewState.Waiting) viewState).getContentAction().toPendingIntent(context, displayManager);
        } else if (viewState instanceof TransferViewState.Suspended) {
            return ((TransferViewState.Suspended) viewState).getContentAction().toPendingIntent(context, displayManager);
        }
        // The home screen's class comes from displayManager for HOME_SCREEN_ID.
        Intent intent = new Intent(context, displayManager.getScreenClass(Controller.ScreenID.HOME_SCREEN_ID));
        // FLAG_IMMUTABLE exists from API 23 on, so older versions get only FLAG_UPDATE_CURRENT.
        // With request code 0 and the same intent, each build reuses and updates one
        // PendingIntent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
