package com.gallavio.analytics.monitor

import com.gallavio.analytics.constants.Event

/** Where the app's analytics events go. */
interface AnalyticsMonitor {
    fun trackEvent(event: Event)
}
