/*
 * One eager instance whose manager is null until init() runs. Calling init() again replaces the
 * manager, and only init() can set it because the setter is private.
 */
package com.gallavio.android

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Gives the notification manager of the app once init has run.
 */
class NotificationUtilsSingleton private constructor() {

    var notificationManager: NotificationManagerCompat? = null
        private set

    fun init(context: Context) {
        notificationManager = NotificationManagerCompat.from(context.applicationContext)
    }

    companion object {
        private val instance = NotificationUtilsSingleton()

        fun getInstance() = instance
    }
}
