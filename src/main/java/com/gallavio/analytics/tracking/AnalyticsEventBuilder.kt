/*
 * Holds the extras in a map that Analytics.track appends, as printed, to the event name.
 */
package com.gallavio.analytics.tracking

import com.gallavio.analytics.constants.ExtraKey
import com.gallavio.analytics.constants.ExtraValue

/** The extras that go with an analytics event. */
class AnalyticsEventBuilder {

    val extras = linkedMapOf<ExtraKey, ExtraValue>()

    /**
     * A key added twice keeps its first place but takes the later value.
     */
    fun add(key: ExtraKey, value: ExtraValue) {
        extras[key] = value
    }
}
