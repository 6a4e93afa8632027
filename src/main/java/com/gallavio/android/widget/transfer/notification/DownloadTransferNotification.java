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
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.transfer.download.DownloadQueue;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * The download notification: the downloads are pending, with the number left. A tap opens the
 * home screen.
 */
public class DownloadTransferNotification {

    private static final String TRANSFER_TAG = "download";

    private final Context context;
    private final DownloadQueue downloadQueue;
    private final DialogManager displayManager;

    private DownloadTransferNotification(Context context, DownloadQueue downloadQueue, DialogManager displayManager) {
        this.context = context.getApplicationContext();
        this.downloadQueue = downloadQueue;
        this.displayManager = displayManager;
    }

    public static DownloadTransferNotification create(Context context, DownloadQueue downloadQueue, DialogManager displayManager) {
        return new DownloadTransferNotification(context, downloadQueue, displayManager);
    }

    /**
     * Built for the queue as it is now.
     */
    public Notification getNotification() {
        int downloadsLeft = downloadQueue.observeSize().blockingFirst();
        Localization localization = AndroidLocalization.getInstance(context);

        TransferNotificationBuilder builder = TransferNotificationBuilder.from(new NotificationCompat.Builder(context,
                ChannelIdProvider.getInstance(context, localization)
                        .getChannelId(ChannelIdProvider.Channel.DOWNLOAD_TRANSFER_NOTIFICATION_CHANNEL)));
        builder.setTitle(localization.getLanguageWithParam("transferview_title_pending", TRANSFER_TAG));
        builder.setText(localization.getLanguageWithCount("transferview_details", downloadsLeft));
        builder.setIndeterminateProgress();
        builder.setSmallIcon(R.drawable.ic_logo_notify);
        builder.setOngoing(false);
        builder.setContentIntent(homeScreenIntent());
        return builder.build();
    }

    private PendingIntent homeScreenIntent() {
        Intent intent = new Intent(context, displayManager.getScreenClass(Controller.ScreenID.HOME_SCREEN_ID));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
