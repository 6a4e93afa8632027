/*
 * Interpolates animation keyframes over a normalized time from 0 to 1, clamping any time outside
 * that range. interpolatePoint, interpolateValue and interpolateWaypoints find the pair of
 * keyframes around the time and blend them. interpolateWaypoints mixes each channel through
 * lerpPoint and lerpSmooth, with an optional smoothstep curve, after inverseLerp gives the
 * fraction. samplePoint reads an evenly spaced point list instead. applyAspectMatrix builds a
 * scale matrix from the companion's private scale.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import kotlin.math.floor

class Easing {

    companion object {
        private var scale: Float = 1.0f
        fun getScale(): Float = scale

        // Linearly interpolates between keyframes keyed by normalized time (0..1)
        fun interpolatePoint(map: Map<Float, PointF>, time: Float): PointF {
            // Only the first and last keys are checked, and the search below relies on the map
            // iterating in ascending key order.
            if (map.size < 3 || map.entries.first().key != 0.0f || map.entries.last().key != 1.0f) {
                throw IllegalArgumentException("Map must have at least 3 entries, first at time 0, last at time 1")
            }

            val newTime = time.coerceIn(0.0f, 1.0f)
            // The last key not after newTime starts the segment: with keys 0, 0.5, 1 and time 0.75
            // it is 0.5.
            val (beforeTime, beforePos) = map.entries.last { it.key <= newTime }

            for ((afterTime, afterPos) in map.entries) {
                // The first key at or after newTime ends the segment, here 1, so the fraction is
                // (0.75-0.5)/(1-0.5) = 0.5.
                if (afterTime >= newTime) {
                    // A time that lands exactly on a key returns that keyframe, which also avoids
                    // dividing by zero.
                    if (beforeTime == afterTime) return beforePos
                    val fraction =
                        (newTime - beforeTime) / (afterTime - beforeTime)
                    return PointF(
                        beforePos.x * (1 - fraction) + afterPos.x * fraction,
                        beforePos.y * (1 - fraction) + afterPos.y * fraction
                    )
                }
            }
            throw NoSuchElementException("Collection contains no element matching the predicate.")
        }

        // Sets up a scale matrix that fits the given aspect ratio into a 16:9 frame
        fun applyAspectMatrix(matrix: FloatArray, aspectRatio: Float) {

            // Resetting first makes scaleM act on identity, so any earlier contents of the array
            // are discarded.
            Matrix.setIdentityM(matrix, 0)

            // With scale 1, an aspect of 0.5 gives x 3.56 and y 1.78, and an aspect of 16/9 gives
            // x 1 and y 1.78.
            if (aspectRatio < 1.0f) {
                Matrix.scaleM(
                    matrix,
                    0,
                    getScale() / aspectRatio * (16.0f / 9.0f),
                    getScale() * (16.0f / 9.0f),
                    1f
                )
            } else {
                val ratio = 16.0f / 9.0f / aspectRatio
                Matrix.scaleM(
                    matrix,
                    0,
                    getScale() * ratio,
                    getScale() * aspectRatio * ratio,
                    1f
                )
            }
        }

        /**
         * Same ordering rules as interpolatePoint; each Smoothing flag picks smoothstep or linear
         * easing for its channel.
         */
        fun interpolateWaypoints(animation: List<Waypoint>, time: Float, smooth: Smoothing): Waypoint {
            // Two waypoints are enough here, while the map-based interpolators need three keys.
            if (animation.size <= 1) {
                throw IllegalArgumentException("Animation must have at least two waypoints")
            }

            if (animation.first().time != 0.0f) {
                throw IllegalArgumentException("first waypoint must have time == 0.0")
            }
            if (animation.last().time != 1.0f) {
                throw IllegalArgumentException("last waypoint must hav time == 1.0")
            }

            val newTime = time.coerceIn(0.0f, 1.0f)

            // This uses the same segment search as interpolatePoint, and the result carries
            // newTime as its time.
            val before = animation.last { it.time <= newTime }
            for (after in animation) {
                if (after.time >= newTime) {
                    if (before.time == after.time) return before
                    // The fraction cannot divide by zero here because equal times already returned
                    // on the line above.
                    val fraction = inverseLerp(before.time, after.time, newTime)
                    return Waypoint(
                        newTime,
                        lerpPoint(fraction, before.position, after.position, smooth.position),
                        lerpPoint(fraction, before.scale, after.scale, smooth.scale),
                        lerpSmooth(fraction, before.rotation, after.rotation, smooth.rotation)
                    )
                }
            }
            throw NoSuchElementException("Collection contains no element matching the predicate.")
        }

        fun lerpSmooth(
            fraction: Float,
            start: Float,
            end: Float,
            smooth: Boolean
        ): Float {
            // Smoothstep reshapes the fraction before the mix, and with the flag off the mix is
            // linear.
            val x = if (smooth) smoothstep(fraction) else fraction
            return start * (1 - x) + end * x
        }

        fun lerpPoint(fraction: Float, p1: PointF, p2: PointF, smooth: Boolean): PointF {
            return PointF(
                lerpSmooth(fraction, p1.x, p2.x, smooth),
                lerpSmooth(fraction, p1.y, p2.y, smooth)
            )
        }

        /**
         * Clamping maps points outside the span to its ends, and start equal to end divides by
         * zero, so callers must rule that out.
         */
        fun inverseLerp(start: Float, end: Float, point: Float): Float {
            return ((point - start) / (end - start)).coerceIn(0.0f, 1.0f)
        }

        fun smoothstep(x: Float): Float {
            // The cubic 3x²−2x³ has zero slope at 0 and 1, and 0.25 maps to 0.15625.
            return x * x * (3 - 2 * x)
        }

        // Samples evenly spaced points at the given normalized time
        fun samplePoint(animation: List<PointF>, time: Float): PointF {
            val newTime = time.coerceIn(0.0f, 1.0f)

            // With 5 points and time 0.6, scaledTime is 2.4, which blends points 2 and 3 by 0.4.
            val scaledTime = newTime * (animation.size - 1)
            val lowerIndex = floor(scaledTime).toInt()
            // At time 1 the upper index would pass the end, so it is clamped and the fraction is
            // 0; a one-point list returns that point, and an empty list throws on indexing.
            val upperIndex = (lowerIndex + 1).coerceAtMost(animation.size - 1)
            val fraction = scaledTime - lowerIndex

            val lower = animation[lowerIndex]
            val upper = animation[upperIndex]

            return PointF(
                lower.x + (upper.x - lower.x) * fraction,
                lower.y + (upper.y - lower.y) * fraction
            )
        }

        fun interpolateValue(map: Map<Float, Float>, time: Float): Float {
            if (map.size < 3 || map.entries.first().key != 0.0f || map.entries.last().key != 1.0f) {
                // The message lists every key and value so the rejected keyframes can be seen.
                throw IllegalArgumentException("Map must have at least 3 entries, first at time 0, last at time 1 " + map.entries.joinToString { it.key.toString() + " - " + it.value })
            }

            val newTime = time.coerceIn(0.0f, 1.0f)
            val (beforeTime, beforeValue) = map.entries.last { it.key <= newTime }

            for ((afterTime, afterValue) in map.entries) {
                if (afterTime >= newTime) {
                    if (beforeTime == afterTime) return beforeValue
                    val fraction =
                        (newTime - beforeTime) / (afterTime - beforeTime)
                    return beforeValue * (1 - fraction) + afterValue * fraction
                }
            }
            throw NoSuchElementException("Collection contains no element matching the predicate.")
        }
    }
}
