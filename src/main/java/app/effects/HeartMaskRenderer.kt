/*
 * Draws a layered scaling effect from one quad. First come six stacked frame particles, each
 * tinted from a mirrored palette and scaled along its own waypoint curve, then one background
 * particle. The quad batch is built once in init and reused for every particle; only the matrix
 * and color change before each batch.runAll. Frames reuse HeartRenderer.ConfettiParticle, so their
 * visibility comes from its start-time check and their matrix from its interpolated translate and
 * scale. draw binds the frame texture for all frames, then switches to the background texture, so
 * the background comes after them.
 */
package app.effects

import android.graphics.PointF

class HeartMaskRenderer(
    shaderProgram: ConfettiProgram,
    private val backgroundTexture: Int,
    private val frameTexture: Int
) : ShapeRenderer<ConfettiProgram, TexturedVertex>(shaderProgram) {

    private companion object {
        /**
         * Scale holds s0 until durationTime, then moves through s1, s2 and s3 at +0.15, +0.3 and
         * +0.6, and returns to s0 at time 1. durationTime must stay below 0.4 to keep times
         * ascending.
         */
        private fun buildWaypoints(
            durationTime: Float,
            s0: Float,
            s1: Float,
            s2: Float,
            s3: Float
        ): List<Waypoint> {
            val waypoints = mutableListOf<Waypoint>()
            waypoints += Waypoint(0f, PointF(0f, 0f), s0, 0f)
            // Holding s0 between time 0 and durationTime keeps the scale flat up to the frame's
            // start, so the frame first shows at s0.
            waypoints += Waypoint(durationTime, PointF(0f, 0f), s0, 0f)
            waypoints += Waypoint(durationTime + 0.15f, PointF(0f, 0f), s1, 0f)
            waypoints += Waypoint(durationTime + 0.3f, PointF(0f, 0f), s2, 0f)
            waypoints += Waypoint(durationTime + 0.6f, PointF(0f, 0f), s3, 0f)
            waypoints += Waypoint(1f, PointF(0f, 0f), s0, 0f)

            return waypoints
        }

        private fun createFrame(
            durationTime: Float,
            colorValue: Int,
            s0: Float,
            s1: Float,
            s2: Float,
            s3: Float,
        ): HeartRenderer.ConfettiParticle {
            val frameId = 0

            // Build the waypoints of this particle
            val waypoints = buildWaypoints(durationTime, s0, s1, s2, s3)
            // durationTime is also passed as the particle's start time, so draw skips the frame
            // until time reaches durationTime.
            return HeartRenderer.ConfettiParticle(
                frameId, durationTime, colorValue,
                0f, 0f, waypoints
            )
        }
    }

    private val pathBuffer: VertexBatch<TexturedVertex>
    override val batch get() = pathBuffer

    private val frames: List<HeartRenderer.ConfettiParticle>
    private val backgroundFrame: HeartRenderer.ConfettiParticle

    init {
        // Build a quad mesh covering the whole clip space
        val quadMesh = QuadMesh(
                -1f, -1f,
                2f, 2f,
                0f, -1.5f, 2.5f)

        // Batch it as textured vertices
        val comicBuffer = MeshBuilder(TexturedVertex())
            .addShape(quadMesh)
            .build()

        pathBuffer = comicBuffer

        // The palette mirrors around index 3, so indices 1 and 5, and 2 and 4, are equal.
        val baseColorValues = listOf(
            0xFFED456A.toInt(), 0xFFFAA4B8.toInt(), 0xFFFDD2DD.toInt(),
            0xFFFFFFFF.toInt(), 0xFFFDD2DD.toInt(), 0xFFFAA4B8.toInt()
        )

        // Frames start 0.01 apart, with larger scales for later ones. The first frame takes
        // palette index 5 and the last takes index 0.
        frames = listOf(
            createFrame(
                0f,
                baseColorValues[5],
                7.3f, 2.0f, 3.0f, 1.5f),

            createFrame(
                0.01f,
                baseColorValues[4],
                7.4f, 2.5f, 3.5f, 2.0f),

            createFrame(
                0.02f,
                baseColorValues[3],
                7.5f, 3.0f, 4.0f, 2.5f),

            createFrame(
                0.03f,
                baseColorValues[2],
                7.6f, 3.5f, 4.5f, 3.0f),

            createFrame(
                0.04f,
                baseColorValues[1],
                7.8f, 4.1f, 5.0f, 3.5f),

            createFrame(
                0.05f,
                baseColorValues[0],
                8.0f, 4.5f, 6.0f, 4.0f),

            )
        // Background scale grows 0 to 2 by 0.15, wobbles between 1.6 and 2.2, then shrinks to 0 at
        // time 1.
        backgroundFrame = HeartRenderer.ConfettiParticle(
                0, 0f, 0xFFFF0027.toInt(),
                 0f, 0f,
                listOf(
                        Waypoint(0f, PointF(0f, 0f), 0f, 0f),
                        Waypoint(0.15f, PointF(0f, 0f), 2f, 0f),
                        Waypoint(0.25f, PointF(0f, 0f), 1.8f, 0f),
                        Waypoint(0.35f, PointF(0f, 0f), 2f, 0f),
                        Waypoint(0.43f, PointF(0f, 0f), 1.6f, 0f),
                        Waypoint(0.5f, PointF(0f, 0f), 2f, 0f),
                        Waypoint(0.7f, PointF(0f, 0f), 2.2f, 0f),
                        Waypoint(1f, PointF(0f, 0f), 0f, 0f)
                ))
    }

    // Draw and interpolate all particles
    override fun draw(time: Float) {
        // All frames share the frame texture. The background texture is bound only after the frame
        // loop.
        shaderProgram.bindTexture(frameTexture)

        // Only frames for which isStarted(time) holds are drawn this pass.
        val filteredFrames = arrayListOf<HeartRenderer.ConfettiParticle>()
        frames.forEach {
            // Frames keep their list order, so the last frame, with the largest s0 of 8.0, is
            // drawn last among them.
            if (it.isStarted(time)) {
                filteredFrames.add(it)
            }
        }

        filteredFrames.forEach {
            // The renderer's matrix goes in as the viewport, with smoothing on. The returned array
            // belongs to this particle and is handed to the shader straight away.
            val particleMatrix = it.computeMatrix(matrix, time, true)
            shaderProgram.setMatrix(particleMatrix)

            shaderProgram.setColor(it.color)
            // Every frame redraws the same quad. Only the matrix and color set just above tell the
            // frames apart.
            batch.runAll()
        }

        // draw background in the end
        shaderProgram.bindTexture(backgroundTexture)

        // The background has start time 0 and is drawn without an isStarted check. Its scale is 0
        // at times 0 and 1, so it is invisible at both ends, and at time 0.15 it is at scale 2.
        val particleMatrix = backgroundFrame.computeMatrix(matrix, time, true)
        shaderProgram.setMatrix(particleMatrix)

        shaderProgram.setColor(backgroundFrame.color)
        batch.runAll()
    }
}
