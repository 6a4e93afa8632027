package com.gallavio.analytics.constants

/** The analytics events the app tracks. */
enum class Event {
    LOGOUT_FROM_SERVER,
    ONBOARDING_SCREEN,
    MANUAL_BACKUP_SCREEN,
    FREE_UP_SPACE,
    FREE_UP_SPACE_STARTED,
    FREE_UP_SPACE_POPUP_2,
    FREE_UP_SPACE_POPUP_3,
    FREE_UP_SPACE_POPUP_4,
    FREE_UP_SPACE_POPUP_5,
    FREE_UP_SPACE_POPUP_MORE,
    FREE_UP_SPACE_COMPLETED,
}
