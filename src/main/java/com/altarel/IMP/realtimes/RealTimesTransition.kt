/*
 * EglVisualSurface gives HEARTS, CELEBRATION, FILM and COMIC their own pack and a generic renderer
 * to the rest.
 */
package com.altarel.IMP.realtimes

/**
 * How a montage passes from one picture to the next: BLEND is a plain cut, the others draw a
 * transition pack over the cut.
 */
enum class RealTimesTransition {
    BLEND,
    PARTICLES,
    HEARTS,
    CELEBRATION,
    FILM,
    COMIC;

    fun isActive() = this != BLEND
}
