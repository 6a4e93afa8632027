package app.effects

import android.graphics.PointF

/**
 * Represents way how object is animated: position on screen, scale, rotate, etc.
 * Time should be in range 0..1
 */
data class Waypoint(val time: Float, val position: PointF, val scale: PointF, val rotation: Float) {

    /**
     * Uses the same scale factor for both x and y.
     */
    constructor(
        time: Float,
        position: PointF,
        scale: Float,
        rotation: Float
    ) : this(time, position, PointF(scale, scale), rotation)

    override fun toString() =
        "AnimationWaypoint(time=$time, pos=$position, scale=${scale}, rotation=$rotation)"
}
