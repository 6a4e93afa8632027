/*
 * Maps each Channel constant to a stable notification channel id and registers that channel with
 * NotificationManager on demand. One process-wide instance is created under synchronization and
 * holds the application context. getChannelId can be called before every notification: on API 26
 * and later it creates the channel only when the manager does not know its id yet, and on older
 * releases it just returns the id.
 */
package com.gallavio.domain.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import core.client.common.localization.Localization;

/**
 * Gives the id of each notification channel of the app, creating the channel on Android 8 and
 * later the first time it is asked for. The channel names are localized.
 */
public class ChannelIdProvider {

    /**
     * Each constant carries the channel id, the localization key of its visible name, and its
     * NotificationManager importance. Both transfer channels are low importance, so they make no
     * sound, while pic of the day uses the default importance.
     */
    public enum Channel {
        UPLOAD_TRANSFER_NOTIFICATION_CHANNEL("upload_transfer", "notification_channel_upload_transfer",
                NotificationManager.IMPORTANCE_LOW),
        DOWNLOAD_TRANSFER_NOTIFICATION_CHANNEL("download_transfer", "notification_channel_download_transfer",
                NotificationManager.IMPORTANCE_LOW),
        PIC_OF_THE_DAY_NOTIFICATION_CHANNEL("pic_of_the_day", "notification_channel_pic_of_the_day",
                NotificationManager.IMPORTANCE_DEFAULT);

        private final String id;
        private final String nameKey;
        private final int importance;

        Channel(String id, String nameKey, int importance) {
            this.id = id;
            this.nameKey = nameKey;
            this.importance = importance;
        }
    }

    private static ChannelIdProvider instance;

    private final Context context;
    private final Localization localization;

    private ChannelIdProvider(Context context, Localization localization) {
        // Only the application context is kept, so the static instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.localization = localization;
    }

    /**
     * Only the first call's arguments are kept.
     */
    public static synchronized ChannelIdProvider getInstance(Context context, Localization localization) {
        if (instance == null) {
            instance = new ChannelIdProvider(context, localization);
        }
        return instance;
    }

    public String getChannelId(Channel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // An existing channel is left untouched, so its localized name is fixed when the
            // channel is first created and a later change of name or importance here does not
            // reach devices that already have it.
            if (notificationManager.getNotificationChannel(channel.id) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channel.id,
                        localization.getString(channel.nameKey), channel.importance));
            }
        }
        return channel.id;
    }
}
