/*
 * Posts the daily puzzle notification: schedule registers this worker with DailyWork, and each run
 * builds a notification on the pic-of-the-day channel whose tap opens PuzzleActivity and whose
 * dismissal reports to NotificationAnalytics, posts it and records it as shown.
 */
package com.gallavio.android.work.puzzle;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.activities.puzzle.PuzzleActivity;
import com.gallavio.android.work.DailyWork;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.domain.service.notification.ChannelIdProvider;

import core.client.common.localization.Localization;
import pk.com.onecloud.cloud.R;

/**
 * Daily work that invites the user to the puzzle: a notification whose tap opens it.
 */
public class PuzzleNotificationWorker extends Worker {

    /**
     * Differs from the pic-of-the-day notification's id, so the two can be shown side by side
     * instead of replacing each other.
     */
    private static final int NOTIFICATION_ID = 6281;

    /**
     * WorkManager's default factory creates workers by reflection through this (Context,
     * WorkerParameters) constructor.
     */
    public PuzzleNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        DailyWork.schedule(context, PuzzleNotificationWorker.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        NotificationAnalytics.Events events = NotificationAnalytics.Events.PUZZLE;
        Intent intent = new Intent(context, PuzzleActivity.class);
        // The click extra goes on the intent before it is wrapped, so the pending intent carries
        // the PUZZLE event.
        NotificationAnalytics.putClickExtra(events, intent);
        Localization localization = AndroidLocalization.getInstance(context);
        String channelId = ChannelIdProvider.getInstance(context, localization)
                .getChannelId(ChannelIdProvider.Channel.PIC_OF_THE_DAY_NOTIFICATION_CHANNEL);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_logo_notify)
                .setContentTitle(localization.getString("puzzle_notification_title"))
                .setContentText(localization.getString("puzzle_notification_text"))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(NotificationAnalytics.createDismissIntent(events, context))
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        NotificationAnalytics.trackShown(events, notification, context);
        // No path here asks WorkManager for a retry.
        return Result.success();
    }
}
