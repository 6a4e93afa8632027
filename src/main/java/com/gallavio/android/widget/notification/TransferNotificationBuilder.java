/*
 * Wraps a NotificationCompat.Builder and passes each call straight to it. Callers set a transfer
 * notification's text, progress, icon, intents and actions through this narrow surface and then
 * call build.
 */
package com.gallavio.android.widget.notification;

import android.app.Notification;
import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;

/**
 * Fills a notification builder in the terms of a transfer notification: title, text, sub-text and
 * progress.
 */
public class TransferNotificationBuilder {

    private final NotificationCompat.Builder builder;

    private TransferNotificationBuilder(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    /**
     * The given builder is kept, not copied: calls here change it, and anything set on it before
     * stays.
     */
    public static TransferNotificationBuilder from(NotificationCompat.Builder builder) {
        return new TransferNotificationBuilder(builder);
    }

    public void setTitle(String title) {
        builder.setContentTitle(title);
    }

    public void setText(String text) {
        builder.setContentText(text);
    }

    public void setSubText(String subText) {
        builder.setSubText(subText);
    }

    public void setIndeterminateProgress() {
        // A maximum of zero, a progress of zero and the indeterminate flag show a bar with no
        // known end.
        builder.setProgress(0, 0, true);
    }

    /**
     * A progress in percent; null shows no progress bar.
     */
    public void setProgress(Integer progress) {
        if (progress == null) {
            builder.setProgress(0, 0, false);
        } else {
            // Percent against a fixed maximum of 100: a value of 42 draws the bar 42% full.
            builder.setProgress(100, progress, false);
        }
    }

    public void setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
    }

    public void setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
    }

    public void setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
    }

    public void setDeleteIntent(PendingIntent intent) {
        builder.setDeleteIntent(intent);
    }

    public void addAction(NotificationCompat.Action action) {
        builder.addAction(action);
    }

    public Notification build() {
        return builder.build();
    }
}
