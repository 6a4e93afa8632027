/*
 * The names of tracked screens; ScreenTracker writes a name exactly as declared, after "SCREEN_".
 */
package com.gallavio.analytics.constants

/** The screens whose views are tracked. */
enum class ActivityName {
    OpenItemScreen,
}
