package com.gallavio.android.work.picoftheday

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.startup.flow.StartupFlowFactory
import com.gallavio.android.AndroidLocalization
import com.gallavio.domain.service.notification.ChannelIdProvider
import pk.com.onecloud.cloud.R

/**
 * Shows the pic of the day as a notification; a tap opens the app.
 */
class PicOfTheDayNotifier(context: Context) {

    private val context: Context = context.applicationContext

    fun showPicOfTheDay(bitmap: Bitmap) {
        val localization = AndroidLocalization.getInstance(context)
        val channelId = ChannelIdProvider.getInstance(context, localization)
            .getChannelId(ChannelIdProvider.Channel.PIC_OF_THE_DAY_NOTIFICATION_CHANNEL)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo_notify)
            .setContentTitle(localization.getString("potd_notification_title"))
            .setLargeIcon(bitmap)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            .setContentIntent(appIntent())
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun appIntent(): PendingIntent {
        val intent = StartupFlowFactory.create(false, context).apply(context)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getActivity(context, 0, intent, flags)
    }

    private companion object {
        const val NOTIFICATION_ID = 6280
    }
}
