/*
 * Draws eleven particles that grow in from scale 0, rise at a steady rate and rock in rotation
 * before settling. The companion's createParticle picks a color, and buildWaypoints lays out seven
 * keyframes per particle tied to its emerge time. Particle.computeMatrix interpolates those
 * keyframes and applies translate, scale and rotate to a copy of the renderer's matrix. draw runs
 * every particle on every frame with no start check, so scale 0 before the emerge time is what
 * keeps a particle unseen. Unlike the heart renderers, it uses ConfettiShaderProgram.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix

class RisingBalloonsEffect(
    shaderProgram: ConfettiShaderProgram,
    private val textureId: Int
) : ShapeRenderer<ConfettiShaderProgram, TexturedVertex>(shaderProgram) {

    /**
     * Builders that hold no state and are called only from init to make particle keyframes.
     */
    private companion object {
        private fun buildWaypoints(
            particleEmergeTimeS: Float,
            initialPosition: PointF,
            yTravelDistance: Float,
            initialScale: Float,
            rotationRand: Float
        ): List<Waypoint> {
            // Every particle settles at this angle, and rotationRand swings it either way before
            // then.
            val initialRotation = -24f
            val rotationModulation = rotationRand
            val rollRatio = 0.07f

            // Offsets of the roll events relative to the emerge time
            val rollOffset1 = rollRatio
            // With rollRatio 0.07, the offsets are 0.07, 0.21, 0.35 and 0.42. Emerge time plus
            // 0.42 must stay below 1 to keep waypoint times ascending. The latest emerge used,
            // 0.37, ends the last roll at 0.79.
            val rollOffset2 = 2 * rollRatio + rollRatio
            val rollOffset3 = 0.14f + rollOffset2
            val rollOffset4 = rollOffset3 + rollRatio

            val eventTime0 = particleEmergeTimeS
            val eventTime1 = rollOffset1 + particleEmergeTimeS
            val eventTime2 = rollOffset2 + particleEmergeTimeS
            // For particle 3 (emerge 0.1), the keyframe times are 0, 0.1, 0.17, 0.31, 0.45, 0.52
            // and 1.
            val eventTime3 = particleEmergeTimeS + rollOffset3
            val eventTime4 = particleEmergeTimeS + rollOffset4
            val eventTime5 = 1f

            // y rises by yTravelDistance per unit of time offset. For particle 0 (travel 1.4,
            // emerge 0), y goes from -0.25 to 1.15 at time 1.
            val i0 = initialPosition
            val i1 = PointF(initialPosition.x, initialPosition.y + yTravelDistance * rollOffset1)
            val i2 = PointF(initialPosition.x, initialPosition.y + rollOffset2 * yTravelDistance)
            val i3 = PointF(initialPosition.x, initialPosition.y + rollOffset3 * yTravelDistance)
            val i4 = PointF(initialPosition.x, initialPosition.y + rollOffset4 * yTravelDistance)
            // Every keyframe y lies on y0 + (t - emerge) * yTravelDistance, so the final y depends
            // on the emerge time. The idx 13 particle (emerge 0.37, travel 7.3) ends at -1.8 +
            // 0.63 * 7.3 ≈ 2.8.
            val i5 = PointF(
                initialPosition.x,
                initialPosition.y + (eventTime5 - eventTime0) * yTravelDistance
            )

            // Rotation swings between -24 plus and minus rotationRand, then settles at -24 for the
            // last two waypoints.
            val rotation0 = rotationModulation + initialRotation
            // For particle 0 (rotationRand -15), rotation0 is -39 and rotation1 is -9. A
            // rotationRand of 0 gives -24 throughout.
            val rotation1 = -rotationModulation + initialRotation

            val waypoints = mutableListOf<Waypoint>()
            // Scale stays 0 until the emerge time, so the particle is invisible before it. It then
            // grows to initialScale by eventTime1.
            waypoints += Waypoint(0f, i0, 0f, rotation0)
            // This second scale-0 keyframe holds the particle hidden right up to eventTime0,
            // instead of letting it grow from time 0.
            waypoints += Waypoint(eventTime0, i0, 0f, rotation0)
            waypoints += Waypoint(eventTime1, i1, initialScale, rotation0)
            waypoints += Waypoint(eventTime2, i2, initialScale, rotation1)
            waypoints += Waypoint(eventTime3, i3, initialScale, rotation0)
            waypoints += Waypoint(eventTime4, i4, initialScale, initialRotation)
            waypoints += Waypoint(eventTime5, i5, initialScale, initialRotation)

            return waypoints
        }

        private fun createParticle(
            colors: IntArray,
            idx: Int,
            particleEmergeTimeS: Float,
            initialPosition: PointF,
            initialScale: Float,
            rotationRand: Float,
            yTravelDistance: Float
        ): Particle {
            // Pick the particle's color from the palette
            val color = colors[idx % colors.size]

            // Build the waypoints of this particle
            val waypoints = buildWaypoints(
                particleEmergeTimeS,
                initialPosition,
                yTravelDistance,
                initialScale,
                rotationRand
            )

            // The color is colors[idx % 5]: idx 13 and idx 8 both take colors[3].
            return Particle(idx, color, waypoints)
        }
    }

    class Particle(
        index: Int,
        val color: Int,
        private val waypoints: List<Waypoint>
    ) {
        /**
         * This array is reused and returned by every call, so the next call overwrites a result
         * the caller still holds.
         */
        private val matrix = FloatArray(16)

        fun computeMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            // Starting from a fresh copy of the viewport stops transforms from piling up across
            // frames.
            matrixViewport.copyInto(matrix, 0, 0, matrix.size)

            // Interpolate to get the new particle state
            val smoothing = Smoothing(position = false, scale = true, rotation = true)
            val particleInterpolState = Easing.interpolateWaypoints(waypoints, time, smoothing)

            // Combine the matrix transforms into a final transform
            Matrix.translateM(
                matrix, 0,
                particleInterpolState.position.x, particleInterpolState.position.y, 0f
            )
            // The scale multiplies the 0.7 quad, so an initialScale of 5.5 makes it 3.85 across.
            Matrix.scaleM(
                matrix, 0,
                particleInterpolState.scale.x, particleInterpolState.scale.y, 1f
            )
            // Post-multiplied, so vertices are rotated (in degrees, about z) first, then scaled,
            // then translated.
            Matrix.rotateM(matrix, 0, particleInterpolState.rotation, 0f, 0f, 1f)

            return matrix
        }
    }

    private val pathBuffer: VertexBatch<TexturedVertex>
    override val batch get() = pathBuffer

    /**
     * Fixed at construction. draw walks it in list order, which decides which particles overlap
     * which.
     */
    private val particles: List<Particle>

    init {
        // Build a 0.7 x 0.7 quad mesh centered on the origin
        val quadMesh = QuadMesh(
                -0.35f, -0.35f,
                0.7f, 0.7f,
                0f)

        // Batch it as textured vertices
        val comicBuffer = MeshBuilder(TexturedVertex())
            .addShape(quadMesh)
            .build()

        pathBuffer = comicBuffer

        // Create the balloons
        val colors = intArrayOf(-1859760, -2703937, -1582257, -6345911, -2340425)

        // Draw order follows this list, not idx, so idx 7 is drawn after 8 and 9.
        particles = listOf(
            createParticle(colors, 0, 0.0f, PointF(-0.4f, -0.25f), 0.5f, -15.0f, 1.4f),
            createParticle(colors, 1, 0.05f, PointF(0.4f, 0.25f), 1f, -5.0f, 1.4f),
            createParticle(colors, 2, 0.05f, PointF(0.1f, -0.35f), 0.5f, 10.0f, 1.4f),
            createParticle(colors, 3, 0.1f, PointF(-0.8f, -0.35f), 1.1f, 6.0f, 1.7f),
            createParticle(colors, 4, 0.1f, PointF(0.8f, -0.05f), 0.4f, -9.0f, 1.6f),
            createParticle(colors, 5, 0.15f, PointF(-0.27f, 0.0f), 1.2f, -8.0f, 1.4f),
            createParticle(colors, 6, 0.18f, PointF(0.8f, 0.05f), 0.5f, 10.0f, 1.4f),
            createParticle(colors, 8, 0.25f, PointF(0.8f, -0.82f), 1.6f, 0.0f, 2.8f),
            createParticle(colors, 9, 0.3f, PointF(-0.8f, -0.84f), 1.5f, 0.0f, 2.9f),
            createParticle(colors, 7, 0.2f, PointF(-0.37f, -0.55f), 2.0f, 0.0f, 2.2f),
            createParticle(colors, 13, 0.37f, PointF(0.0f, -1.8f), 5.5f, 0f, 7.3f)
        )
    }

    // Draw and interpolate all particles
    override fun draw(time: Float) {
        // One texture serves all particles. Only the matrix and color change between draws.
        shaderProgram.bindTexture(textureId)

        particles.forEach {
            // The renderer's matrix is passed as the viewport. The returned buffer belongs to the
            // particle and is used at once.
            val particleMatrix = it.computeMatrix(matrix, time)

            shaderProgram.setMatrix(particleMatrix)
            shaderProgram.setColor(it.color)
            // All particles share one buffer, so matrix and color must be set before each run.
            batch.runAll()
        }
    }
}
