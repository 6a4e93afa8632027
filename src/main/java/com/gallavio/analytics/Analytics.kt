/*
 * Logs each event at debug level, then sends one string to the manager's tracker: either the bare
 * name or the name with the builder's extras map appended.
 */
package com.gallavio.analytics

import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsMonitor
import com.gallavio.analytics.tracking.AnalyticsEventBuilder
import com.gallavio.util.Logger
import core.client.analytics.AnalyticsManager

/**
 * The app's analytics monitor: hands each event to the analytics manager's tracker, which
 * drops it while the user has opted out. An event's extras follow its name, as in
 * "NOTIFICATION_PUZZLE_SHOW{ITEM=POTD_TEXT_MSG_0}".
 */
object Analytics : AnalyticsMonitor {
    override fun trackEvent(event: Event) {
        Logger.debug("Analytics") { "Track $event" }
        AnalyticsManager.getInstance().tracker.track(event.name)
    }

    override fun track(event: Event, builder: AnalyticsEventBuilder) {
        Logger.debug("Analytics") { "Track $event ${builder.extras}" }
        // Several extras print comma-separated in the order they were added; an empty builder
        // still appends "{}", giving "NAME{}".
        AnalyticsManager.getInstance().tracker.track(event.name + builder.extras)
    }
}
