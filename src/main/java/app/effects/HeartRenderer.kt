/*
 * Draws fourteen heart particles from one quad. Each appears at its own start time, changes scale
 * briefly, then drifts upward until time 1. init builds the particles through createParticle,
 * buildKeyframes and makeKeyframe, which turn a start time, point, upward speed and three scales
 * into a keyframe list. draw binds one texture and skips particles not yet started. For each
 * remaining particle it sets the matrix from ConfettiParticle.computeMatrix and the color, then
 * runs the shared batch. HeartMaskRenderer uses ConfettiParticle too.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix

class HeartRenderer(
    shaderProgram: ConfettiProgram,
    private val textureId: Int
) : ShapeRenderer<ConfettiProgram, TexturedVertex>(shaderProgram) {
    private val geometry: VertexBatch<TexturedVertex>
    private val particles: List<ConfettiParticle>

    init {
        val meshBuilder = MeshBuilder(TexturedVertex())
        // The quad spans -0.25 to 0.25 on both axes, so scaling it keeps it centered on the
        // particle position.
        meshBuilder.addShape(QuadMesh(-0.25f, -0.25f, 0.5f, 0.5f, 0f))
        geometry = meshBuilder.build()
        // By position, each call passes start time, point, upward speed and three scales. Particle
        // 0 starts at 0 with scale 0, reaches its sixth argument 0.5 at 0.05, then settles to its
        // fifth argument 0.3 at 0.1 and keeps it while rising 1.13 per unit of time.
        particles = listOf(
            createParticle(0.0f, PointF(0.5f, -0.18f), 1.13f, 0f, 0.3f, 0.5f),
            createParticle(0.01f, PointF(-0.3f, 0.15f), 1.13f, 0f, 0.65f, 0.9f),
            createParticle(0.01f, PointF(-0.15f, -0.5f), 1.13f, 0f, 0.3f, 0.5f),
            createParticle(0.03f, PointF(0.85f, -0.43f), 1.13f, 0f, 0.65f, 0.9f),
            createParticle(0.05f, PointF(-0.85f, 0.03f), 1.13f, 0f, 0.3f, 0.5f),
            createParticle(0.08f, PointF(0.25f, 0.03f), 1.13f, 0f, 0.65f, 0.9f),
            createParticle(0.12f, PointF(-0.67f, -0.4f), 1.13f, 0f, 0.6f, 0.8f),
            createParticle(0.17f, PointF(0.15f, -0.8f), 2.5f, 2.0f, 2.0f, 2.0f),
            createParticle(0.25f, PointF(-0.65f, -1.0f), 6.0f, 4.0f, 4.0f, 4.0f),
            createParticle(0.30f, PointF(0.65f, -1.2f), 6.0f, 4.0f, 4.0f, 4.0f),
            createParticle(0.40f, PointF(0.0f, -2.0f), 12.0f, 7.0f, 7.0f, 7.0f),
            createParticle(0.60f, PointF(0.7f, 0.0f), 2.0f, 0.0f, 0.3f, 0.5f),
            createParticle(0.60f, PointF(-0.7f, 0.0f), 2.0f, 0.0f, 0.3f, 0.5f),
            createParticle(0.60f, PointF(0.3f, -0.2f), 2.0f, 0f, 0.65f, 0.9f)
        )
    }

    private fun makeKeyframe(
        startTime: Float,
        offset: Float,
        startPoint: PointF,
        keyframeSpacing: Float,
        scale: Float
    ): Waypoint {
        // Keyframe times are capped at 1. The y offset uses the capped delta, so a particle
        // starting at 0.6 with spacing 2.0 ends at time 1 moved 0.8, not 2.0.
        val roundedOffset = (startTime + offset).coerceAtMost(1f)
        return Waypoint(
            roundedOffset,
            PointF(
                startPoint.x,
                startPoint.y + (roundedOffset - startTime) * keyframeSpacing
            ),
            scale,
            0f
        )
    }

    private fun buildKeyframes(
        startTime: Float,
        startPoint: PointF,
        keyframeSpacing: Float,
        appearScale: Float,
        popScale: Float,
        finalScale: Float
    ): List<Waypoint> {
        val keyframes = ArrayList<Waypoint>()
        // Particles starting later stay invisible (scale 0) until their start time
        if (startTime != 0.0f) {
            // This is added only for a nonzero start. With startTime 0, the appear keyframe
            // already sits at time 0 and would share its time.
            keyframes.add(Waypoint(0f, startPoint, 0f, 0f))
        }
        keyframes.add(makeKeyframe(startTime, 0f, startPoint, keyframeSpacing, appearScale))
        keyframes.add(makeKeyframe(startTime, 0.05f, startPoint, keyframeSpacing, finalScale))
        // Time ordering holds for every start used here. The latest start, 0.6, puts this keyframe
        // at 0.7, below the capped final time 1.
        keyframes.add(makeKeyframe(startTime, 0.1f, startPoint, keyframeSpacing, popScale))
        // This keyframe uses the same scale as the one at offset 0.1, so after that only the y
        // position keeps changing.
        keyframes.add(makeKeyframe(startTime, 1f, startPoint, keyframeSpacing, popScale))
        return keyframes
    }

    /**
     * finalScale goes into buildKeyframes' popScale slot and popScale into its finalScale slot. So
     * the fifth argument is the scale held to the end, and the sixth is the brief one at +0.05.
     * Every particle gets the same color value.
     */
    private fun createParticle(
        startTime: Float,
        startPoint: PointF,
        keyframeSpacing: Float,
        appearScale: Float,
        finalScale: Float,
        popScale: Float
    ): ConfettiParticle = ConfettiParticle(
        0,
        startTime,
        -65497,
        0f,
        0f,
        buildKeyframes(startTime, startPoint, keyframeSpacing, appearScale, finalScale, popScale)
    )

    override val batch get() = geometry

    override fun draw(time: Float) {
        shaderProgram.bindTexture(textureId)
        // Particles whose start time has not been reached are skipped entirely, not drawn at scale
        // 0.
        val visibleParticles = ArrayList<ConfettiParticle>()
        for (particle in particles) {
            if (particle.isStarted(time)) {
                visibleParticles.add(particle)
            }
        }
        for (particle in visibleParticles) {
            // The right-hand matrix is the renderer's property, because the local is not in scope
            // in its own initializer. smooth defaults to false here, unlike in HeartMaskRenderer.
            val matrix = particle.computeMatrix(matrix, time)
            shaderProgram.setMatrix(matrix)
            shaderProgram.setColor(particle.color)
            batch.runAll()
        }
    }

    /**
     * Holds a start time, color and keyframe list. Its matrix is rebuilt from the viewport and the
     * interpolated waypoint on every call.
     */
    class ConfettiParticle(
        unused1: Int,
        private val startTime: Float,
        val color: Int,
        unused2: Float,
        unused3: Float,
        private val keyframes: List<Waypoint>
    ) {
        /**
         * One matrix buffer per particle is reused on every call, so the returned array is
         * overwritten by the next computeMatrix call.
         */
        private val matrix = FloatArray(16)

        /**
         * The check is inclusive, so a particle is drawn at exactly its start time.
         */
        fun isStarted(time: Float): Boolean = time >= startTime

        fun computeMatrix(
            matrixViewport: FloatArray,
            time: Float,
            smooth: Boolean = false
        ): FloatArray {
            // The viewport matrix is copied in each time so translations and scales never
            // accumulate across frames.
            matrixViewport.copyInto(matrix, 0, 0, matrix.size)
            val waypoint = Easing.interpolateWaypoints(keyframes, time, Smoothing(smooth))
            Matrix.translateM(matrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            // Scaling after translating applies the scale about the particle's own center instead
            // of moving it toward the origin.
            Matrix.scaleM(matrix, 0, waypoint.scale.x, waypoint.scale.y, 1f)
            return matrix
        }
    }
}
