/*
 * progressAt turns a time into a fraction of the window: a window from 3800 to 4200 gives 0.5 at
 * 4000, and times outside the window clamp to 0 or 1. position always equals start.
 */
package com.altarel.IMP.realtimes.compositor

/**
 * A window of the timeline, in milliseconds, in which the index-th transition is drawn; position
 * is the cut it stands on.
 */
class TransitionOverlaySection(val index: Int, val start: Int, val end: Int) {

    val position: Int
        get() = start

    /**
     * How far the window is at ms, 0 at its start to 1 at its end.
     */
    fun progressAt(ms: Long): Float = ((ms - start).toFloat() / (end - start)).coerceIn(0f, 1f)

    override fun toString() = "TransitionOverlaySection(index=$index, start=$start, end=$end)"
}
