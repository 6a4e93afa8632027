/*
 * Always returns the single Analytics object, so every caller shares one monitor.
 */
package com.gallavio.analytics.provider

import com.gallavio.analytics.Analytics
import com.gallavio.analytics.monitor.AnalyticsMonitor

/** Gives the app's analytics monitor. */
object AnalyticsMonitorProvider {
    fun monitor(): AnalyticsMonitor = Analytics
}
