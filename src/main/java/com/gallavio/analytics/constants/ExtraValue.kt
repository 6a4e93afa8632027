/*
 * The extra values; each prints exactly as declared, after the "=" in an event's string.
 */
package com.gallavio.analytics.constants

/** The values of the extras that go with an analytics event. */
enum class ExtraValue {
    FREE_UP_STORAGE_NORMAL,
    FREE_UP_STORAGE_CRITICAL,
    POTD_TEXT_MSG_0,
    POTD_TEXT_MSG_1,
    POTD_TEXT_MSG_2,
}
