/*
 * Renders a timed effect from one batch. A quad is drawn in black with vignette shading, then 25
 * textured particles, each shown only while the time lies in its own window; the windows cover 0
 * to 1.04. The particle layout is built once in init from a seeded generator. draw takes the
 * current time and issues one batch instruction per drawn shape.
 */
package app.effects

import android.graphics.Color
import android.opengl.Matrix
import kotlin.math.abs
import kotlin.random.Random

/**
 * Draws a black vignette and particles that appear in turn.
 */
class VignetteEffect(
        colorOrTextureShader: VignetteProgram,
        private val textureId: Int) : ShapeRenderer<VignetteProgram, TexturedVertex>(colorOrTextureShader) {

    /**
     * A particle placed at (x, y) and shown while the time lies in timeRange. type is the batch
     * instruction it is drawn with.
     */
    class Particle(
            val type: Int,
            private val timeRange: ClosedRange<Float>,
            val color: Int,
            private val x: Float,
            private val y: Float,
            private val scaleX: Float,
            private val scaleY: Float

    ) {
        /**
         * Reused on every call, so drawing a frame allocates no matrices.
         */
        private val matrix = FloatArray(16)

        fun isActiveAt(time: Float): Boolean {
            return timeRange.contains(time)
        }

        /**
         * The returned array is this particle's own buffer and is overwritten by its next call.
         */
        fun computeMatrix(matrixViewport: FloatArray, @Suppress("UNUSED_PARAMETER") time: Float): FloatArray {
            val m = matrix
            // All 16 floats are copied first, so translating and scaling never alter the caller's
            // viewport matrix.
            matrixViewport.copyInto(m, 0, 0, m.size)
            Matrix.translateM(m, 0, x, y, 0f)
            // The scale is post-multiplied after the translation, so vertices are scaled about
            // their own origin and then moved to (x, y). With scale 1, a corner at (1, 1) lands at
            // (x + 1, y + 1).
            Matrix.scaleM(m, 0, scaleX, scaleY, 1f)
            return m
        }
    }

    /**
     * draw runs instruction 0 for the vignette and each particle's type, which is always 1, for
     * the particles.
     */
    private val timeline: VertexBatch<TexturedVertex> = MeshBuilder(TexturedVertex()).apply {
        addShape(QuadMesh(-1.0f, -0.57f, 2f, 1.14f, 0f))
        addShape(TexturedShape(GridMesh()))
    }.build()

    private val particles: List<Particle>

    companion object {
        private fun nextSignedFloat(random: Random): Float {
            // Spreads nextFloat's 0..1 over -1..1, e.g. 0.25 gives -0.5.
            return random.nextFloat() * 2f - 1f
        }

        private fun nextSmallSignedFloat(random: Random): Float {
            // Narrows the same spread to -0.4..0.4, so particles scatter less in y than in x.
            return (random.nextFloat() * 2f - 1f) * 0.4f
        }

        // i / 2 is integer division, so particles pair up in windows f wide. With f = 0.08: i = 1
        // gets 0..0.08, i = 2 and 3 get 0.08..0.16, i = 24 and 25 get 0.96..1.04. Both ends are
        // inclusive, so neighbouring windows both show at a boundary.
        private fun timeRangeFor(f: Float, i: Int): ClosedRange<Float> {
            val i2 = i / 2
            return (i2 * f)..((i2 + 1) * f)
        }

        private fun createParticle(f: Float, random: Random, i: Int) =
                Particle(1,
                        timeRangeFor(f, i),
                        0xAAAAAAAA.toInt(),
                        nextSignedFloat(random),
                        nextSmallSignedFloat(random),
                        1f,
                        1f)
    }

    init {
        // A fixed seed gives the same particle layout on every construction.
        val random = Random(100)
        // f = 2 / 25 = 0.08. Two particles share each window, so 25 particles fill 13 windows.
        val f = 1f / 25 * 2
        // Particles are built in order 1..25, each drawing its x and then its y from the seeded
        // sequence. Reordering these draws changes the layout.
        particles = (1..25).map { createParticle(f, random, it) }
    }

    override val batch get() = timeline

    override fun draw(time: Float) {
        // Distance from mid-time, then cubed: t = 0.5 gives 0, t = 0.4 gives 1, t = 0 gives 125.
        val tunnelRatio = abs(0.5f - time) * 10f

        val vignetteTime = tunnelRatio * tunnelRatio * tunnelRatio

        // Above 0.5 the value grows at a tenth of the rate: 1 becomes 0.55, 125 becomes 12.95.
        val applied = if (vignetteTime > 0.5f) (vignetteTime - 0.5f) / 10f + 0.5f else vignetteTime
        shaderProgram.setVignette(true, applied)
        shaderProgram.setMatrix(matrix)
        shaderProgram.setColor(Color.BLACK)
        timeline.runInstruction(0)

        // Draw particles
        shaderProgram.bindTexture(textureId)
        // Switched off before the particles so they are not shaded by the vignette.
        shaderProgram.setVignette(false)
        // Each particle sets both matrix and color before its draw, because uniforms keep the
        // previous particle's values otherwise.
        particles.filter { it.isActiveAt(time) }.forEach {
            shaderProgram.setMatrix(it.computeMatrix(matrix, time))
            shaderProgram.setColor(it.color)
            timeline.runInstruction(it.type)
        }
    }
}
