/*
 * Posts the daily picture notification: showPicOfTheDay picks a text by day of year, builds a
 * big-picture notification whose tap runs the app's startup flow and whose dismissal reports to
 * NotificationAnalytics, posts it, then records it as shown for the same event.
 */
package com.gallavio.android.work.picoftheday

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.startup.flow.StartupFlowFactory
import com.gallavio.android.AndroidLocalization
import com.gallavio.client.controller.NotificationAnalytics
import com.gallavio.domain.service.notification.ChannelIdProvider
import pk.com.onecloud.cloud.R
import java.util.Calendar

/**
 * Shows the pic of the day as a notification with one of three texts, taken in turn day by day;
 * a tap opens the app. Its showing, opening and dismissal are tracked for the text shown.
 */
class PicOfTheDayNotifier(context: Context) {

    /**
     * The application context is kept so that holding the notifier keeps no Activity alive.
     */
    private val context: Context = context.applicationContext

    fun showPicOfTheDay(bitmap: Bitmap) {
        // The index picks both the analytics event and the text key suffix, so MESSAGES must stay
        // in the order of potd_notification_text_0, _1 and _2. Day 45 gives 45 % 3 = 0 and day 46
        // gives 1; across the new year the turn breaks, as day 364 gives 1, day 365 gives 2 and
        // then day 1 gives 1 again.
        val message = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % MESSAGES.size
        val events = MESSAGES[message]
        val localization = AndroidLocalization.getInstance(context)
        val channelId = ChannelIdProvider.getInstance(context, localization)
            .getChannelId(ChannelIdProvider.Channel.PIC_OF_THE_DAY_NOTIFICATION_CHANNEL)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo_notify)
            .setContentTitle(localization.getString("potd_notification_title"))
            .setContentText(localization.getString("potd_notification_text_$message"))
            .setLargeIcon(bitmap)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            .setContentIntent(appIntent(events))
            .setDeleteIntent(NotificationAnalytics.createDismissIntent(events, context))
            .setAutoCancel(true)
            .build()
        // The fixed id makes each new notification replace the previous one if it is still shown.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        NotificationAnalytics.trackShown(events, notification, context)
    }

    private fun appIntent(events: NotificationAnalytics.Events): PendingIntent {
        val intent = StartupFlowFactory.create(false, context).apply(context)
        NotificationAnalytics.putClickExtra(events, intent)
        // FLAG_IMMUTABLE exists only from API 23; UPDATE_CURRENT makes a matching PendingIntent
        // with request code 0 take this intent's extras, so the click extra names today's text.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getActivity(context, 0, intent, flags)
    }

    private companion object {
        const val NOTIFICATION_ID = 6280

        val MESSAGES = arrayOf(
            NotificationAnalytics.Events.NEW_PIC_OF_THE_DAY_MESSAGE_0,
            NotificationAnalytics.Events.NEW_PIC_OF_THE_DAY_MESSAGE_1,
            NotificationAnalytics.Events.NEW_PIC_OF_THE_DAY_MESSAGE_2,
        )
    }
}
