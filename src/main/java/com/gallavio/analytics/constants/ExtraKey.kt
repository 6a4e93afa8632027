/*
 * The extra names; each prints exactly as declared, before the "=" in an event's string.
 */
package com.gallavio.analytics.constants

/** The names of the extras that go with an analytics event. */
enum class ExtraKey {
    MODE,
    ITEM,
}
