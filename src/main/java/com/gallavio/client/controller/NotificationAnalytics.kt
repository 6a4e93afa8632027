/*
 * Records analytics events for the show, click and dismiss of app notifications, using one Events
 * constant per notification kind that bundles its three Event values and optional extra
 * parameters. Dismisses flow through a broadcast: createDismissIntent builds a PendingIntent aimed
 * at this receiver, carrying the Events constant and a dismiss action, and when the system fires
 * it, onReceive calls trackDismiss. Clicks flow through the launched activity: putClickExtra or
 * putClickExtraOnStack stores the constant on the activity intent, and the activity later calls
 * handleClickIntent, which tracks the click and strips the extra. Shows are tracked by trackShown,
 * but only while the notification's channel, or the app's notifications before channels existed,
 * can be seen. Every path ends in sendEvent, which picks the plain or parameterised monitor call.
 */
package com.gallavio.client.controller

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.gallavio.analytics.provider.AnalyticsMonitorProvider
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.constants.Event.*
import com.gallavio.analytics.constants.ExtraKey
import com.gallavio.analytics.constants.ExtraValue
import com.gallavio.analytics.tracking.AnalyticsEventBuilder
import com.gallavio.analytics.monitor.AnalyticsMonitor

/**
 * Notification for Analytic purposes
 */
class NotificationAnalytics(private val monitor: AnalyticsMonitor) : BroadcastReceiver() {

    /**
     * Android builds manifest-declared receivers through a no-argument constructor, so this one
     * takes the monitor from AnalyticsMonitorProvider, while the primary constructor lets another
     * monitor be passed in.
     */
    constructor() : this(AnalyticsMonitorProvider.monitor())

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts lacking the events extra or an action are ignored, which keeps the cast below
        // from running on a missing extra.
        if (!intent.hasExtra(EXTRA_ANALYTICS_EVENTS) || intent.action == null) {
            return
        }
        // The cast expects the Events value written by buildPendingIntent; an extra of another
        // type under this key would throw ClassCastException here.
        val events = intent.getSerializableExtra(EXTRA_ANALYTICS_EVENTS) as Events

        // Only the dismiss action is handled; any other action that carries the extra falls
        // through the when and tracks nothing.
        when (intent.action) {
            NOTIFICATION_ACTION_DISMISSED -> trackDismiss(events, monitor)
        }
    }

    /**
     * This enum has all the events that represents a notification.
     * [params] contains optional parameters
     */
    enum class Events(
        val show: Event,
        val click: Event,
        val dismiss: Event,
        val params: Map<ExtraKey, ExtraValue> = emptyMap()
    ) {
        /**
         * Each constant passes its events in the order show, click, dismiss; with params left at
         * the empty default, sendEvent uses the plain trackEvent call.
         */
        CHANGED_CREDENTIALS(
            NOTIFICATION_CHANGED_CREDENTIALS_SHOW,
            NOTIFICATION_CHANGED_CREDENTIALS_CLICK,
            NOTIFICATION_CHANGED_CREDENTIALS_DISMISS
        ),
        CREATE_BLOG(
            NOTIFICATION_CREATE_BLOG_SHOW,
            NOTIFICATION_CREATE_BLOG_CLICK,
            NOTIFICATION_CREATE_BLOG_DISMISS
        ),
        CREATE_FAMILY(
            NOTIFICATION_CREATE_FAMILY_SHOW,
            NOTIFICATION_CREATE_FAMILY_CLICK,
            NOTIFICATION_CREATE_FAMILY_DISMISS
        ),
        NEW_STUFF_IN_FAMILY(
            NOTIFICATION_NEW_STUFF_IN_FAMILY_SHOW,
            NOTIFICATION_NEW_STUFF_IN_FAMILY_CLICK,
            NOTIFICATION_NEW_STUFF_IN_FAMILY_DISMISS
        ),
        NEW_MEMBER_IN_FAMILY(
            NOTIFICATION_NEW_MEMBER_IN_FAMILY_SHOW,
            NOTIFICATION_NEW_MEMBER_IN_FAMILY_CLICK,
            NOTIFICATION_NEW_MEMBER_IN_FAMILY_DISMISS
        ),
        GRACE_PERIOD(
            NOTIFICATION_GRACE_PERIOD_SHOW,
            NOTIFICATION_GRACE_PERIOD_CLICK,
            NOTIFICATION_GRACE_PERIOD_DISMISS
        ),
        THIS_DEVICE(
            NOTIFICATION_THIS_DEVICE_SHOW,
            NOTIFICATION_THIS_DEVICE_CLICK,
            NOTIFICATION_THIS_DEVICE_DISMISS
        ),
        MY_CONNECTIONS(
            NOTIFICATION_MY_CONNECTIONS_SHOW,
            NOTIFICATION_MY_CONNECTIONS_CLICK,
            NOTIFICATION_MY_CONNECTIONS_DISMISS
        ),

        /**
         * Both FREE_UP_STORAGE constants share the same three events and differ only by the MODE
         * param, so, for example, dismissing FREE_UP_STORAGE_CRITICAL sends
         * NOTIFICATION_FREE_UP_STORAGE_DISMISS with MODE set to FREE_UP_STORAGE_CRITICAL.
         */
        FREE_UP_STORAGE_NORMAL(
            NOTIFICATION_FREE_UP_STORAGE_SHOW,
            NOTIFICATION_FREE_UP_STORAGE_CLICK,
            NOTIFICATION_FREE_UP_STORAGE_DISMISS,
            mapOf(Pair(ExtraKey.MODE, ExtraValue.FREE_UP_STORAGE_NORMAL))
        ),

        FREE_UP_STORAGE_CRITICAL(
            NOTIFICATION_FREE_UP_STORAGE_SHOW,
            NOTIFICATION_FREE_UP_STORAGE_CLICK,
            NOTIFICATION_FREE_UP_STORAGE_DISMISS,
            mapOf(Pair(ExtraKey.MODE, ExtraValue.FREE_UP_STORAGE_CRITICAL))
        ),

        NEW_HIGHLIGHT_MULTIPLE(
            NOTIFICATION_NEW_HIGHLIGHT_MULTIPLE_SHOW,
            NOTIFICATION_NEW_HIGHLIGHT_MULTIPLE_CLICK,
            NOTIFICATION_NEW_HIGHLIGHT_MULTIPLE_DISMISS
        ),

        NEW_HIGHLIGHT_EVENT(
            NOTIFICATION_NEW_HIGHLIGHT_EVENT_SHOW,
            NOTIFICATION_NEW_HIGHLIGHT_EVENT_CLICK,
            NOTIFICATION_NEW_HIGHLIGHT_EVENT_DISMISS
        ),

        NEW_HIGHLIGHT_EVENT_MOVIE(
            NOTIFICATION_NEW_HIGHLIGHT_EVENT_MOVIE_SHOW,
            NOTIFICATION_NEW_HIGHLIGHT_EVENT_MOVIE_CLICK,
            NOTIFICATION_NEW_HIGHLIGHT_EVENT_MOVIE_DISMISS
        ),

        NEW_HIGHLIGHT_FLASHBACK(
            NOTIFICATION_NEW_HIGHLIGHT_FLASHBACK_SHOW,
            NOTIFICATION_NEW_HIGHLIGHT_FLASHBACK_CLICK,
            NOTIFICATION_NEW_HIGHLIGHT_FLASHBACK_DISMISS
        ),

        NEW_HIGHLIGHT_FLASHBACK_MOVIE(
            NOTIFICATION_NEW_HIGHLIGHT_FLASHBACK_MOVIE_SHOW,
            NOTIFICATION_NEW_HIGHLIGHT_FLASHBACK_MOVIE_CLICK,
            NOTIFICATION_NEW_HIGHLIGHT_FLASHBACK_MOVIE_DISMISS
        ),

        NEW_HIGHLIGHT_UNKNOWN(
            NOTIFICATION_NEW_HIGHLIGHT_UNKNOWN_SHOW,
            NOTIFICATION_NEW_HIGHLIGHT_UNKNOWN_CLICK,
            NOTIFICATION_NEW_HIGHLIGHT_UNKNOWN_DISMISS
        ),
        /**
         * The three pic-of-the-day constants share one set of events and are told apart only by
         * the ITEM param carrying POTD_TEXT_MSG_0, 1 or 2.
         */
        NEW_PIC_OF_THE_DAY_MESSAGE_0(
            NOTIFICATION_NEW_PIC_OF_THE_DAY_SHOW,
            NOTIFICATION_NEW_PIC_OF_THE_DAY_CLICK,
            NOTIFICATION_NEW_PIC_OF_THE_DAY_DISMISS,
            mapOf(ExtraKey.ITEM to ExtraValue.POTD_TEXT_MSG_0)
        ),
        NEW_PIC_OF_THE_DAY_MESSAGE_1(
            NOTIFICATION_NEW_PIC_OF_THE_DAY_SHOW,
            NOTIFICATION_NEW_PIC_OF_THE_DAY_CLICK,
            NOTIFICATION_NEW_PIC_OF_THE_DAY_DISMISS,
            mapOf(ExtraKey.ITEM to ExtraValue.POTD_TEXT_MSG_1)
        ),
        NEW_PIC_OF_THE_DAY_MESSAGE_2(
            NOTIFICATION_NEW_PIC_OF_THE_DAY_SHOW,
            NOTIFICATION_NEW_PIC_OF_THE_DAY_CLICK,
            NOTIFICATION_NEW_PIC_OF_THE_DAY_DISMISS,
            mapOf(ExtraKey.ITEM to ExtraValue.POTD_TEXT_MSG_2)
        ),

        NEW_ITEMS_IN_LABEL(
            NOTIFICATION_NEW_ITEMS_IN_LABEL_SHOW,
            NOTIFICATION_NEW_ITEMS_IN_LABEL_CLICK,
            NOTIFICATION_NEW_ITEMS_IN_LABEL_DISMISS
        ),
        NEW_USERS_IN_LABEL(
            NOTIFICATION_NEW_USERS_IN_LABEL_SHOW,
            NOTIFICATION_NEW_USERS_IN_LABEL_CLICK,
            NOTIFICATION_NEW_USERS_IN_LABEL_DISMISS
        ),
        FACE_CONSENT(
            NOTIFICATION_FACE_CONSENT_SHOW,
            NOTIFICATION_FACE_CONSENT_CLICK,
            NOTIFICATION_FACE_CONSENT_DISMISS
        ),
        EMAIL_VALIDATION(
            NOTIFICATION_EMAIL_VALIDATION_SHOW,
            NOTIFICATION_EMAIL_VALIDATION_CLICK,
            NOTIFICATION_EMAIL_VALIDATION_DISMISS
        ),
        BACKUP_MISSING_PERMISSIONS(
            NOTIFICATION_BACKUP_MISSING_PERMISSIONS_SHOW,
            NOTIFICATION_BACKUP_MISSING_PERMISSIONS_CLICK,
            NOTIFICATION_BACKUP_MISSING_PERMISSIONS_DISMISS
        ),
        TV_PANEL(
            NOTIFICATION_TV_PANEL_SHOW,
            NOTIFICATION_TV_PANEL_CLICK,
            NOTIFICATION_TV_PANEL_DISMISS
        ),

        MARKETING_FRAMES(
            NOTIFICATION_MARKETING_FRAMES_SHOW,
            NOTIFICATION_MARKETING_FRAMES_CLICK,
            NOTIFICATION_MARKETING_FRAMES_DISMISS
        ),

        PUZZLE(
            NOTIFICATION_PUZZLE_SHOW,
            NOTIFICATION_PUZZLE_CLICK,
            NOTIFICATION_PUZZLE_DISMISS
        )
    }

    /**
     * This enum has all the events that represents a card.
     */
    enum class CardEvents(
        val show: Event,
        val click: Event,
        val dismiss: Event
    ) {
        TV_CARD(
            CARD_TV_SHOW,
            CARD_TV_OPEN,
            CARD_TV_DISMISS
        ),

        FAMILY_CARD(
            CARD_FAMILY_SHOW,
            CARD_FAMILY_OPEN,
            CARD_FAMILY_DISMISS
        ),

        BLOG_CARD(
            CARD_BLOG_SHOW,
            CARD_BLOG_OPEN,
            CARD_BLOG_DISMISS
        ),

        FACE_CARD(
            CARD_FACE_SHOW,
            CARD_FACE_OPEN,
            CARD_FACE_DISMISS
        ),

        FREE_UP_STORAGE_CARD(
            CARD_FREE_UP_STORAGE_SHOW,
            CARD_FREE_UP_STORAGE_OPEN,
            CARD_FREE_UP_STORAGE_DISMISS
        ),

        SECURE_STUFF_CARD(
            CARD_SECURE_STUFF_SHOW,
            CARD_SECURE_STUFF_OPEN,
            CARD_SECURE_STUFF_DISMISS
        ),

        XCLOUD_CARD(
            CARD_XCLOUD_SHOW,
            CARD_XCLOUD_OPEN,
            CARD_XCLOUD_DISMISS
        ),

        MARKETING_FRAMES_CARD(
            CARD_MARKETING_FRAMES_SHOW,
            CARD_MARKETING_FRAMES_OPEN,
            CARD_MARKETING_FRAMES_DISMISS
        )
    }

    companion object {

        /**
         * The same action string is set in buildPendingIntent and matched in onReceive, and the
         * same extra keys are written and read by the helpers below, so each must change on both
         * sides together.
         */
        private const val EXTRA_ANALYTICS_EVENTS = "EXTRA_ANALYTICS_EVENTS"
        private const val EXTRA_ANALYTICS_FOR_CLICK = "EXTRA_ANALYTICS_FOR_CLICK"
        private const val NOTIFICATION_ACTION_DISMISSED = "NOTIFICATION_ACTION_DISMISSED"

        /**
         * Shared by every dismiss intent built in the process and incremented before use, so the
         * first intent gets 1. Android treats intents that differ only in extras as the same
         * PendingIntent, so without a new request code FLAG_UPDATE_CURRENT would overwrite an
         * earlier notification's Events with the latest one.
         */
        private var requestCode = 0

        private fun sendShowEvent(
            events: Events,
            monitor: AnalyticsMonitor
        ) {
            // The constant's params go along with the show event, so variants that share events,
            // such as the free-up-storage modes, stay distinguishable.
            sendEvent(events.show, monitor, events.params)
        }

        /**
         * This method creates specific [PendingIntent] for analytic purposes.
         * When the related notification will be swiped or cleaned by the user,
         * this [PendingIntent] will be invoked in order to track an [events].dismiss Event.
         *
         * Additionally, the notification will be associated to [NotificationAnalytics] broadcast.
         * The broadcast will forward the [events] informations with an extra.
         *
         * You must invoke this logic when creating a notification
         */
        @JvmStatic
        fun createDismissIntent(
            events: Events,
            appContext: Context
        ): PendingIntent {
            return buildPendingIntent(events, NOTIFICATION_ACTION_DISMISSED, appContext)
        }

        /**
         * This method creates a dismiss Event for specific [events] Event.
         *
         * It is not generally called directly. Use [createDismissIntent] method instead
         */
        fun trackDismiss(
            events: Events,
            monitor: AnalyticsMonitor
        ) {
            // The params are forwarded here as well, so a dismiss carries the same MODE or ITEM
            // value as the show event of that notification.
            sendEvent(events.dismiss, monitor, events.params)
        }

        /**
         * This method adds a extra containing the specified [events].
         * The intent must be filtered by an Activity and must be started by the notification
         *
         * @see handleClickIntent
         */
        @JvmStatic
        fun putClickExtra(
            events: Events,
            intent: Intent
        ) {
            // Kotlin enums are Serializable, so the constant is stored through the Serializable
            // putExtra overload and read back with getSerializableExtra in handleClickIntent.
            intent.putExtra(EXTRA_ANALYTICS_FOR_CLICK, events)
        }

        /**
         * This method extends [putClickExtra] when compose notifications with [TaskStackBuilder]
         */
        @JvmStatic
        fun putClickExtraOnStack(
            events: Events,
            stackBuilder: TaskStackBuilder
        ) {
            // The builder must already hold at least one intent; only the last one, the activity
            // that opens on top of the stack, gets the extra, so the click is tracked only from
            // that activity's handleClickIntent call.
            val lastIndex = stackBuilder.intentCount - 1
            // The safe call skips tagging when editIntentAt returns null.
            stackBuilder.editIntentAt(lastIndex)?.apply {
                putClickExtra(events, this)
            }
        }

        /**
         * This method creates a shown event for specific [events] Event.
         * The show Event is tracked only if notifications are enabled for the [notification]'s channel
         *
         * You must invoke this logic when creating a notification
         */
        @JvmStatic
        fun trackShown(
            events: Events,
            notification: Notification,
            appContext: Context
        ) {
            // This path uses the provider's monitor rather than one passed in, so shows always go
            // to AnalyticsMonitorProvider.monitor().
            if (isChannelEnabled(appContext, notification)) {
                sendShowEvent(
                    events,
                    AnalyticsMonitorProvider.monitor()
                )
            }
        }

        /**
         * This method creates a click Event for specific [events] Event.
         *
         * It is not generally called directly. Use the couple
         * [putClickExtra] [handleClickIntent] instead
         */
        fun trackClick(
            events: Events,
            monitor: AnalyticsMonitor
        ) {
            // The constant's params are sent with the click, matching what its show and dismiss
            // events carry.
            sendEvent(events.click, monitor, events.params)
        }

        /**
         * This method handles a [Intent] filtered by an Activity and started by a
         * notification carrying the extra added by [putClickExtra].
         */
        @JvmStatic
        fun handleClickIntent(intent: Intent) {
            val extras = intent.extras
            // An intent with no extras bundle, or one without the click key, is left untouched and
            // tracks nothing.
            if (extras != null && extras.containsKey(EXTRA_ANALYTICS_FOR_CLICK)) {
                // Like onReceive, the cast expects the Events value written by putClickExtra under
                // this key.
                val analyticsNotificationData = intent.getSerializableExtra(EXTRA_ANALYTICS_FOR_CLICK) as Events
                trackClick(
                    analyticsNotificationData,
                    AnalyticsMonitorProvider.monitor()
                )
                // Intent.getExtras returns a copy, so removing the key from that bundle alone
                // would not change the intent; replaceExtras writes the trimmed bundle back so a
                // second call with the same intent does not count the click again.
                extras.remove(EXTRA_ANALYTICS_FOR_CLICK)
                intent.replaceExtras(extras)
            }
        }

        private fun sendEvent(event: Event, monitor: AnalyticsMonitor, params: Map<ExtraKey, ExtraValue>) {
            // Constants without params take the plain trackEvent call; otherwise each key/value
            // pair is added to one AnalyticsEventBuilder, so a single-entry map like MODE to
            // FREE_UP_STORAGE_NORMAL yields one added pair before track.
            if (params.isEmpty()) {
                monitor.trackEvent(event)
            } else {
                val eventBuilder = AnalyticsEventBuilder()
                params.forEach {
                    eventBuilder.add(
                        key = it.key,
                        value = it.value
                    )
                }
                monitor.track(event, eventBuilder)
            }
        }

        private fun buildPendingIntent(
            events: Events,
            dismissAction: String,
            context: Context
        ): PendingIntent {
            // The explicit component targets this receiver, and the action set next is what
            // onReceive matches to choose trackDismiss.
            val intent = Intent(context, NotificationAnalytics::class.java)
            intent.action = dismissAction
            intent.putExtra(EXTRA_ANALYTICS_EVENTS, events)
            // FLAG_IMMUTABLE exists only from API 23 (M), so it is added on that branch; both
            // branches otherwise share the same request code step and FLAG_UPDATE_CURRENT.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCode++
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                requestCode++
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }

        @Suppress("DEPRECATION")
        private fun isChannelEnabled(
            context: Context,
            notification: Notification
        ): Boolean {
            // From Android O notifications post to channels, so the check looks at the
            // notification's own channel; on older versions there are no channels and the app-wide
            // notification switch decides.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = notification.channelId
                if (!TextUtils.isEmpty(channelId)) {
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val channel = notificationManager.getNotificationChannel(channelId)
                    // IMPORTANCE_NONE means the user blocked this channel, and a channel never
                    // created shows nothing either, so the show is not counted.
                    channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
                } else {
                    // On O and later, a notification without a channel id is treated as not shown,
                    // so no show event is sent for it.
                    false
                }
            } else {
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
        }
    }
}
