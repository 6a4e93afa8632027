/*
 * Receives events either bare or with a builder's extras; AnalyticsMonitorProvider hands out
 * Analytics as the implementation.
 */
package com.gallavio.analytics.monitor

import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.tracking.AnalyticsEventBuilder

/** Where the app's analytics events go. */
interface AnalyticsMonitor {
    fun trackEvent(event: Event)

    /** The event with the builder's extras. */
    fun track(event: Event, builder: AnalyticsEventBuilder)
}
