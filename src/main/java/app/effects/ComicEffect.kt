/*
 * Animates a set of comic-style shapes and dot bursts over a time value, drawing all of them from
 * one shared vertex batch. Each ShapeTrack is drawn three times per frame with the same mesh:
 * white at the largest scale, then black slightly smaller, then its own color smallest and on top.
 * Together these leave a white rim and a thin black ring around the colored shape. Each DotTrack
 * is drawn twice with the dot texture, a black pass at 1.02 scale under a white pass at 1.0. Every
 * track builds its matrix from keyframes interpolated at the given time, into its own reused
 * 16-float array.
 */
package app.effects

import android.graphics.Color
import android.graphics.PointF
import android.opengl.Matrix

/**
 * Draws comic-book style shapes and dots.
 */
class ComicEffect(
        comicShader: EffectShader,
        private val textureId: Int,
        private val dotTextureId: Int) : ShapeRenderer<EffectShader, TexturedVertex>(comicShader) {

    /**
     * The four shapes are added in order. ShapeTrack.shape uses the values 0 to 2 and
     * DotTrack.type uses 3, and these values are passed to runInstruction on this batch.
     */
    private val timeline: VertexBatch<TexturedVertex> = MeshBuilder(TexturedVertex()).apply {
        addShape(TexturedShape(FreeQuadMesh(
                -1.09f, -0.32f,
                0.87f, -0.74f,
                1.07f, 0.25f,
                -0.85f, 0.8f)))
        addShape(TexturedShape(FreeQuadMesh(
                -1.09f, -0.72f,
                0.87f, -0.74f,
                1.07f, 0.65f,
                -0.85f, 0.7f)))
        addShape(TexturedShape(FreeQuadMesh(
                -1.09f, -0.56f,
                1.09f, -0.56f,
                0.94f, 0.56f,
                -0.89f, 0.56f)))
        addShape(QuadMesh(-0.5f, -0.5f, 1f, 1f, 0f))
    }.build()

    /**
     * Each of the five tracks starts with its shape at scale 0 and reaches a peak scale quickly.
     * It then dips and rises again, for example 1.3, then 0.9, then 1.2, and shrinks back to scale
     * 0 by time 0.8, holding there until 1. The color is a packed ARGB int, as read by
     * android.graphics.Color.
     */
    private val comicTracks = listOf(
            ShapeTrack(
                    2,
                    1f, 1f,
                    -0xbbde,
                    listOf(
                            Waypoint(0f, PointF(-1.5f, -0.5f), 0f, 0f),
                            Waypoint(0f, PointF(-1.5f, -0.5f), 0f, 0f),
                            Waypoint(0.15f, PointF(-0.6f, -0.23f), 1.3f, 0f),
                            Waypoint(0.25f, PointF(-0.6f, -0.3f), 0.9f, 0f),
                            Waypoint(0.35f, PointF(-0.6f, -0.25f), 1.2f, 0f),
                            Waypoint(0.8f, PointF(-1.5f, -0.5f), 0f, 0f),
                            Waypoint(1f, PointF(-1.5f, -0.5f), 0f, 0f))
            ),
            ShapeTrack(
                    2,
                    1f, 1f,
                    -0xbbde,
                    listOf(
                            Waypoint(0f, PointF(1.5f, 0.55f), 0f, 0f),
                            Waypoint(0.05f, PointF(1.5f, 0.55f), 0f, 0f),
                            Waypoint(0.16f, PointF(0.5f, 0.21f), 1.3f, 0f),
                            Waypoint(0.27f, PointF(0.5f, 0.3f), 0.9f, 0f),
                            Waypoint(0.38f, PointF(0.5f, 0.22f), 1.2f, 0f),
                            Waypoint(0.8f, PointF(1.5f, 0.55f), 0f, 0f),
                            Waypoint(1f, PointF(1.5f, 0.55f), 0f, 0f))
            ),
            ShapeTrack(
                    1,
                    1f, 1f,
                    -0xde,
                    listOf(
                            Waypoint(0f, PointF(0.3f, -0.6f), 0f, -46f),
                            Waypoint(0.23f, PointF(0.3f, -0.6f), 0f, -46f),
                            Waypoint(0.34f, PointF(0.3f, -0.46f), 1.2f, -46f),
                            Waypoint(0.4f, PointF(0.3f, -0.46f), 1f, -46f),
                            Waypoint(0.5f, PointF(0.3f, -0.46f), 1.1f, -46f),
                            Waypoint(0.8f, PointF(0.3f, -0.6f), 0f, -46f),
                            Waypoint(1f, PointF(0.3f, -0.6f), 0f, -46f))
            ),
            ShapeTrack(
                    1,
                    1f, 1f,
                    -0xde,
                    listOf(
                            Waypoint(0f, PointF(-0.82f, 0.6f), 0f, -34f),
                            Waypoint(0.29f, PointF(-0.82f, 0.6f), 0f, -34f),
                            Waypoint(0.39f, PointF(-0.82f, 0.47f), 1.7f, -34f),
                            Waypoint(0.5f, PointF(-0.82f, 0.47f), 1.3f, -34f),
                            Waypoint(0.55f, PointF(-0.82f, 0.47f), 1.5f, -34f),
                            Waypoint(0.8f, PointF(-0.82f, 0.6f), 0f, -34f),
                            Waypoint(1f, PointF(-0.82f, 0.6f), 0f, -34f))
            ),
            ShapeTrack(
                    0,
                    1f, 1f,
                    -0xdd6601,
                    listOf(
                            Waypoint(0f, PointF(1f, -0.2f), 0f, 0f),
                            Waypoint(0.29f, PointF(1f, -0.2f), 0f, 0f),
                            Waypoint(0.39f, PointF(0.95f, -0.2f), 1.9f, 0f),
                            Waypoint(0.48f, PointF(0.95f, -0.2f), 1.4f, 0f),
                            Waypoint(0.58f, PointF(0.95f, -0.2f), 1.6f, 0f),
                            Waypoint(0.8f, PointF(1f, -0.2f), 0f, 0f),
                            Waypoint(1f, PointF(1f, -0.2f), 0f, 0f))
            ))

    /**
     * Every dot uses mesh 3 and gets its keyframes from buildKeyframes. For the first dot (start
     * 0.13, duration 0.16) the times are 0, 0.13, 0.17 and 0.29, then 1. Its scale goes 0, then
     * 0.8 at 0.17, then back to 0 at 0.29.
     */
    private val dotTracks = listOf(
            DotTrack(
                    3,
                    buildKeyframes(0.13f, PointF(-0.08f, -0.06f), 0.8f, 10f, 0.16f)
            ),
            DotTrack(
                    3,
                    buildKeyframes(0.3f, PointF(-0.38f, -0.35f), 0.5f, -1f, 0.16f)
            ),
            DotTrack(
                    3,
                    buildKeyframes(0.31f, PointF(0.19f, 0.13f), 0.6f, -8f, 0.16f)
            ),
            DotTrack(
                    3,
                    buildKeyframes(0.4f, PointF(-0.1f, 0.04f), 1.3f, 0f, 0.29f)
            ))

    companion object {
        // Only the scale changes over time; position and rotation stay constant. The peak scale is
        // reached a quarter of the way through the duration. start plus duration must stay at or
        // below 1 so the keyframe times remain in order; the largest value used here is 0.4 + 0.29
        // = 0.69.
        private fun buildKeyframes(start: Float, position: PointF, scale: Float, rotation: Float, duration: Float) =
                listOf(
                        Waypoint(0f, position, 0f, rotation),
                        Waypoint(start + 0f, position, 0f, rotation),
                        Waypoint(start + duration / 4f, position, scale, rotation),
                        Waypoint(start + duration, position, 0f, rotation),
                        Waypoint(1f, position, 0f, rotation)
                )
    }


    override val batch get() = timeline

    /**
     * time is sampled against keyframes that span 0 to 1. The shader uniforms are shared by every
     * pass, so each pass sets its colors and matrix before calling runInstruction.
     * glUniformMatrix4fv copies the array at call time, so reusing a track's matrix array between
     * passes is fine.
     */
    override fun draw(time: Float) {
        comicTracks.forEach {
            // Draw white base
            shaderProgram.bindTexture(textureId)
            shaderProgram.setDotColor(Color.WHITE)
            shaderProgram.setColor(Color.WHITE)
            // The white base uses center, which gives the largest of the three scales.
            shaderProgram.setMatrix(it.computeCenterMatrix(matrix, time))
            timeline.runInstruction(it.shape)

            // Draw black at edge
            shaderProgram.setDotColor(Color.BLACK)
            shaderProgram.setColor(Color.BLACK)
            // The texture bound for the white pass is still in effect here. outerCenter makes this
            // black layer 0.025 units smaller per half-axis than the white one, before keyframe
            // scaling.
            shaderProgram.setMatrix(it.computeOuterMatrix(matrix, time))
            timeline.runInstruction(it.shape)

            // Draw color paint stroke
            shaderProgram.bindTexture(textureId)
            shaderProgram.setDotColor(it.color)
            shaderProgram.setColor(it.color)
            // Drawn last and smallest, so it covers all but a 0.005-unit black ring. With width 1
            // and a keyframe scale of 1.3, the three layers scale by 0.65, 0.6175 and 0.611.
            shaderProgram.setMatrix(it.computeInnerMatrix(matrix, time))
            timeline.runInstruction(it.shape)
        }
        // The black outline pass is drawn first, at 2% larger scale, and the dot itself over it.
        dotTracks.forEach {
            shaderProgram.bindTexture(dotTextureId)
            shaderProgram.setDotColor(Color.BLACK)
            // Both dot passes set the color uniform to transparent; only the dot color changes
            // between the outline pass and the dot pass.
            shaderProgram.setColor(Color.TRANSPARENT)
            shaderProgram.setMatrix(it.computeOutlineMatrix(matrix, time))
            timeline.runInstruction(it.type)

            shaderProgram.bindTexture(dotTextureId)
            shaderProgram.setDotColor(Color.WHITE)
            shaderProgram.setColor(Color.TRANSPARENT)
            shaderProgram.setMatrix(it.computeMatrix(matrix, time))
            timeline.runInstruction(it.type)
        }
    }

    /**
     * shape selects the mesh in the shared batch. width and height are only used to derive the
     * three half-size scale factors below.
     */
    class ShapeTrack(
            val shape: Int,
            width: Float, height: Float,
            val color: Int,
            private val keyframes: List<Waypoint>) {

        /**
         * Every compute call overwrites and returns this same array. A returned matrix is
         * therefore valid only until the next call on the same track.
         */
        private val matrix = FloatArray(16)
        private val center = PointF(width / 2f, height / 2f)
        /**
         * With width 1: center is 0.5, outerCenter is 0.475 and innerCenter is 0.47.
         */
        private val outerCenter = PointF((width - 0.05f) / 2f, (height - 0.05f) / 2f)
        private val innerCenter = PointF((width - 0.05f - 0.01f) / 2f, (height - 0.05f - 0.01f) / 2f)

        fun computeInnerMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            return applyTransform(matrixViewport, time, innerCenter)
        }

        fun computeOuterMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            return applyTransform(matrixViewport, time, outerCenter)
        }

        fun computeCenterMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            return applyTransform(matrixViewport, time, center)
        }

        /**
         * Starts from a copy of the viewport matrix and applies translate, then scale, then rotate
         * about z. android.opengl.Matrix post-multiplies, so each vertex is rotated first, then
         * scaled, then moved to the keyframe position. The rotation is in degrees.
         */
        private fun applyTransform(matrixViewport: FloatArray, time: Float, c: PointF): FloatArray {
            val m = matrix
            // Copies the viewport matrix into m so the caller's viewport matrix is left unchanged.
            matrixViewport.copyInto(m, 0, 0, m.size)
            val waypoint = Easing.interpolateWaypoints(keyframes, time, Smoothing(true))
            val scale = waypoint.scale

            Matrix.translateM(m, 0, waypoint.position.x, waypoint.position.y, 0f)

            // The per-layer factor c multiplies the interpolated keyframe scale on each axis
            // separately.
            Matrix.scaleM(m, 0, c.x * scale.x, c.y * scale.y, 1f)
            // A zero rotation is skipped, since rotating by 0 degrees would leave the matrix
            // unchanged.
            if (waypoint.rotation != 0f) {
                Matrix.rotateM(m, 0, waypoint.rotation, 0f, 0f, 1f)
            }
            return m
        }

    }

    /**
     * Builds its matrix the same way as ShapeTrack, but uses a uniform scale multiplier instead of
     * per-layer centers.
     */
    class DotTrack(
            val type: Int,
            private val keyframes: List<Waypoint>) {

        private val matrix = FloatArray(16)

        fun computeOutlineMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            return applyTransform(matrixViewport, time, 1.02f)
        }

        fun computeMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            return applyTransform(matrixViewport, time, 1f)
        }

        private fun applyTransform(matrixViewport: FloatArray, time: Float, scaleAmount: Float): FloatArray {
            val m = matrix
            matrixViewport.copyInto(m, 0, 0, m.size)
            val waypoint = Easing.interpolateWaypoints(keyframes, time, Smoothing(true))
            val scale = waypoint.scale

            Matrix.translateM(m, 0, waypoint.position.x, waypoint.position.y, 0f)

            // At a keyframe scale of 0.8, the outline pass scales by 0.816 and the dot pass scales
            // by 0.8.
            Matrix.scaleM(m, 0, scaleAmount * scale.x, scaleAmount * scale.y, 1f)
            if (waypoint.rotation != 0f) {
                Matrix.rotateM(m, 0, waypoint.rotation, 0f, 0f, 1f)
            }
            return m
        }
    }

}
