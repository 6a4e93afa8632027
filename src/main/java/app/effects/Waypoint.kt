package app.effects

import android.graphics.PointF

/**
 * Represents way how object is animated: position on screen, scale, rotate, etc.
 * Time should be in range 0..1
 */
data class Waypoint(val time: Float, val pos: PointF, val scale: PointF, val rotation: Float) {

    /**
     * Uses the same scale factor for both x and y.
     */
    constructor(
        time: Float,
        pos: PointF,
        scale: Float,
        rotation: Float
    ) : this(time, pos, PointF(scale, scale), rotation)

    override fun toString() =
        "AnimationWaypoint(time=$time, pos=$pos, scale=${scale}, rotation=$rotation)"
}
