package com.gallavio.analytics.constants

/** The analytics events the app tracks. */
enum class Event {
    LOGOUT_FROM_SERVER,
}
