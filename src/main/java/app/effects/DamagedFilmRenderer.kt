/*
 * Draws one frame of a fixed transition scene for a progress value. At construction it builds one
 * VertexBatch of five shapes and precomputes every object, the particles from a seeded generator.
 * Each object turns progress into a model matrix over the renderer's matrix. The shared shader
 * then takes that matrix and the object's color before one batch instruction runs. Bursts follow
 * two waypoints, while particles stay in place and only switch on inside their time window.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import kotlin.random.Random

/**
 * Draws one rising center burst, 15 rising black bursts and 30 short-lived particles, all from
 * the one shape batch built below.
 */
class DamagedFilmRenderer(
    colorOrTextureShader: VignetteProgram,
    private val textureId: Int,
) : ShapeRenderer<VignetteProgram, TexturedVertex>(colorOrTextureShader) {

    /**
     * Indices 0 to 14, made by createBurst with a rise of 13.
     */
    private val bursts: List<ConfettiBurst>
    private val centerBurst: ConfettiBurst
    /**
     * Indices 1 to 30, each with its own time window and a type that doubles as its instruction
     * index.
     */
    private val particles: List<ConfettiParticle>

    // Instruction indices follow the order in which the shapes are added.
    override val batch: VertexBatch<TexturedVertex> = MeshBuilder(TexturedVertex()).let {
        // Wraps each position-only shape in TexturedShape so every vertex also gets texture
        // coordinates taken from its x and y.
        fun MeshBase<PositionVertex>.draw() { it.addShape(TexturedShape(this)) }
        // Index 0. Every burst and the center burst draw this.
        RoundedRectShape(-0.2f, -0.2f, 0.4f, 0.4f, 0.04f, 8).draw()
        // Index 1. Drawn by type 1 particles.
        CircleShape(PointF(), 0.1f, 16).draw()
        // Index 2. Drawn by type 2 particles.
        TriangleShape(
            PointF(-0.02f, 0.12f),
            PointF(0.00f, -0.10f),
            PointF(0.15f, 0.00f),
        ).draw()
        // Index 3. Drawn by type 3 particles.
        GridMesh().draw()
        // Index 4 spans -1..1 on both axes. Only the center burst draws it, before its rounded
        // rectangle.
        RotatedRectShape(-1f, -1f, 2f, 2f).draw()

        // Freezes the shapes into the batch whose instructions draw calls by index.
        it.build()
    }

    /**
     * Runs after batch is built, since Kotlin initializes properties and init blocks in
     * declaration order.
     */
    init {
        // The fixed seed gives the same particle types, colors and offsets on every run.
        val random = Random(100)
        // Each burst rises 13 units over the transition, from its start y up to y + 13.
        bursts = (0 until 15).map {
            // Index 0 starts at (-0.96, -3) and ends at (-0.965, 10).
            createBurst(13f, it)
        }

        // Rises from y -6.5 to 6.5 while its scale grows from 1 to 1.6.
        centerBurst = ConfettiBurst(
            index = 0,
            startTime = 0f,
            color = 0,
            animation = mutableListOf<Waypoint>().apply {
                add(Waypoint(
                    time = 0f,
                    position = PointF(0f, -6.5f),
                    scale = 1f,
                    rotation = 0f,
                ))
                add(Waypoint(
                    time = 1f,
                    position = PointF(0f, 6.5f),
                    scale = 1.6f,
                    rotation = 0f,
                ))
            }
        )

        // Each particle window is about 0.0667 long. Indices 2k and 2k+1 share a window, e.g.
        // index 5 is active from 0.133 to 0.2.
        val particleStart = 1f / 30 * 2

        // Indices start at 1, so the first window holds only index 1, and the last (index 30) ends
        // near 1.067.
        particles = (1..30).map {
            // Particles are made in index order, each taking its values from the generator in
            // turn. Index 1 shows from 0 to 0.0667, and indices 2 and 3 from 0.0667 to 0.133.
            createParticle(random, particleStart, it)
        }
    }

    /**
     * Draw order sets layering: the center burst is drawn first, then bursts, then particles on
     * top.
     */
    override fun draw(progress: Float) {
        // One texture bind serves every draw in this frame.
        shaderProgram.bindTexture(textureId)
        shaderProgram.setVignette(false)

        shaderProgram.setColor(centerBurst.color)
        // The renderer's matrix is the base; the center burst writes into its own buffer.
        shaderProgram.setMatrix(centerBurst.computeMatrix(matrix, progress))
        // Instruction 4 draws the rectangle spanning -1 to 1 with the same matrix and color as the
        // rounded rectangle drawn after it.
        batch.runInstruction(4)
        batch.runInstruction(0)

        // All bursts start at 0, so each is drawn for any progress of 0 or more.
        bursts.filter { it.isActiveAt(progress) }.forEach {
            // Each burst has its own buffer, and it is uploaded before the next burst computes.
            val model = it.computeMatrix(matrix, progress)
            shaderProgram.setMatrix(model)

            shaderProgram.setColor(it.color)
            // Every burst reuses the rounded rectangle at index 0.
            batch.runInstruction(0)
        }

        // At progress 0.1, indices 2 and 3 are active. At exactly particleStart, indices 1, 2 and
        // 3 all are, since both window ends are computed the same way.
        particles.filter { it.isActiveAt(progress) }.forEach {
            val model = it.computeMatrix(matrix, progress)
            shaderProgram.setMatrix(model)

            shaderProgram.setColor(it.color)
            // The particle type is used directly as the instruction index (1, 2 or 3).
            batch.runInstruction(it.type)
        }
    }


    /**
     * A static quad that ignores time for its placement; time only decides whether it is drawn.
     */
    class ConfettiParticle(
        val type: Int,
        private val timeRange: ClosedRange<Float>,
        val color: Int,
        private val offsetX: Float,
        private val offsetY: Float,
        private val scaleX: Float,
        private val scaleY: Float,
    ){
        /**
         * Both ends are inclusive, so neighbouring windows overlap at their shared boundary.
         */
        fun isActiveAt(time: Float) = time in timeRange

        /**
         * Reused for every call, so each returned matrix must be uploaded before the next
         * computeMatrix call.
         */
        private val matrix = FloatArray(16)

        fun computeMatrix(
            matrixViewport: FloatArray,
            time: Float,
        ): FloatArray {
            // The viewport matrix is copied first so the translate and scale apply on top of it.
            System.arraycopy(matrixViewport, 0, matrix, 0, matrix.size)
            // offsetX lies in -1 to 1 and offsetY in -0.5625 to 0.5625.
            Matrix.translateM(matrix, 0, offsetX, offsetY, 0f)
            // Scaling applies to the shape before the translation, so the offsets are not scaled.
            // For example, a 0.4 by 0.1 scale turns the 0.1 circle into radii of 0.04 and 0.01.
            Matrix.scaleM(matrix, 0, scaleX, scaleY, 1f)
            return matrix
        }
    }

    /**
     * Follows its waypoints once, from startTime on.
     */
    class ConfettiBurst(
        index: Int,
        private val startTime: Float,
        val color: Int,
        private val animation: List<Waypoint>,
    ) {
        /**
         * No end time: once started, a burst stays active.
         */
        fun isActiveAt(time: Float) = time >= startTime

        /**
         * One buffer per burst, overwritten by each computeMatrix call.
         */
        private val matrix = FloatArray(16)

        fun computeMatrix(
            matrixViewport: FloatArray,
            time: Float,
        ): FloatArray {
            System.arraycopy(matrixViewport, 0, matrix, 0, matrix.size)
            val waypoint = Easing.interpolateWaypoints(
                animation = animation,
                time = time,
                smooth = Smoothing(position = true),
            )
            // Only the position and scale of the interpolated waypoint reach the matrix.
            Matrix.translateM(matrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            Matrix.scaleM(matrix, 0, waypoint.scale.x, waypoint.scale.y, 1f)
            return matrix
        }

    }

    /**
     * Factory helpers used by init; the particle helpers draw from the caller's generator.
     */
    companion object {

        /**
         * For index 2: starts at (-0.94, -4) and ends at (-0.945, 9) when particleStart is 13.
         */
        private fun createBurstWaypoints(
            particleStart: Float,
            index: Int,
        ): MutableList<Waypoint> {
            val waypoints = mutableListOf<Waypoint>()

            // Each index starts 0.5 lower and 0.01 further right: index 0 at (-0.96, -3), index 14
            // at (-0.82, -10).
            val y = -3f + (-0.5f * index)
            // For example, index 2 gives x = 0.02 - 0.96 = -0.94.
            val x = index / 100f - 0.96f

            waypoints.add(
                Waypoint(
                    time = 0f,
                    position = PointF(x, y),
                    scale = 1f,
                    rotation = 3.3f,
                )
            )
            // At progress 1 the burst has moved 0.005 left and risen by particleStart.
            waypoints.add(
                Waypoint(
                    time = 1f,
                    position = PointF(x - 0.005f, y + particleStart),
                    scale = 1f,
                    rotation = 3.3f
                )
            )

            return waypoints
        }

        private fun createBurst(
            particleStart: Float,
            index: Int,
        ): ConfettiBurst {

            // particleStart is the rise distance here, 13 from init.
            val waypoints = createBurstWaypoints(particleStart, index)

            // Every burst is opaque black.
            val color = android.graphics.Color.BLACK

            // startTime 0 means each burst is drawn at any progress.
            return ConfettiBurst(
                animation = waypoints,
                color = color,
                startTime = 0f,
                index = index,
            )
        }

        /**
         * The window is particleStart times index / 2 to the next multiple; for example, index 7
         * gives 0.2 to 0.267.
         */
        private fun makeSlow(
            particleStart: Float,
            random: Random,
            index: Int,
        ): ConfettiParticle {

            // Wide, flat circle: 0.4 by 0.1.
            return ConfettiParticle(
                type = 1,
                timeRange = particleStart * (index / 2)..particleStart * (index / 2 + 1),
                color = randomColor(random),
                offsetX = nextSignedFloat(random),
                offsetY = nextSpread(random),
                scaleX = 0.4f,
                scaleY = 0.1f,
            )
        }

        /**
         * Used for every index below 4 and for type values below 0.25.
         */
        private fun makeFast(
            particleStart: Float,
            random: Random,
            index: Int,
        ): ConfettiParticle {

            // Tall, narrow circle: 0.1 by 0.4.
            return ConfettiParticle(
                type = 1,
                timeRange = particleStart * (index / 2)..particleStart * (index / 2 + 1),
                color = randomColor(random),
                offsetX = nextSignedFloat(random),
                offsetY = nextSpread(random),
                scaleX = 0.1f,
                scaleY = 0.4f,
            )
        }

        /**
         * Type 3 draws GridMesh at instruction 3.
         */
        private fun makeWhite(
            particleStart: Float,
            random: Random,
            index: Int,
        ): ConfettiParticle {

            // Full-size shape with a fixed color, so it takes no random color and uses fewer
            // random values than the other kinds.
            return ConfettiParticle(
                type = 3,
                timeRange = particleStart * (index / 2)..particleStart * (index / 2 + 1),
                color = -0x55555556,
                offsetX = nextSignedFloat(random),
                offsetY = nextSpread(random),
                scaleX = 1.0f,
                scaleY = 1.0f,
            )
        }

        /**
         * Type 2 draws the triangle at instruction 2.
         */
        private fun makeSpin(
            particleStart: Float,
            random: Random,
            index: Int,
        ): ConfettiParticle {

            // Same size as the fast kind but uses instruction 2.
            return ConfettiParticle(
                type = 2,
                timeRange = particleStart * (index / 2)..particleStart * (index / 2 + 1),
                color = randomColor(random),
                offsetX = nextSignedFloat(random),
                offsetY = nextSpread(random),
                scaleX = 0.1f,
                scaleY = 0.4f,
            )
        }
        /**
         * Takes one value from the shared generator, so the call order changes every later
         * particle.
         */
        private fun randomColor(random: Random): Int {
            val type = random.nextBoolean()
            // Each of the two literals comes out with even odds.
            return if (type) 0xFF888888.toInt() else 0xFF000000.toInt()
        }
        private fun nextSignedFloat(random: Random): Float {
            // Range -1 (inclusive) to 1 (exclusive).
            return random.nextFloat() * 2 - 1
        }

        private fun nextSpread(random: Random): Float {
            // For example, nextFloat 0.5 gives 0.5 * 18 / 16 - 18 / 32 = 0.
            val spread = 18f
            // With spread 18 the range is -0.5625 to 0.5625.
            return random.nextFloat() * spread / 16 - spread / 32
        }

        private fun createParticle(
            random: Random,
            particleStart: Float,
            index: Int,
        ): ConfettiParticle {
            // Drawn even when index < 4, so the random sequence moves the same way for every
            // index.
            val type = random.nextFloat()

            // The index test comes first, so indices 1 to 3 are fast whatever type drew.
            return when {
                index < 4 -> makeFast(particleStart, random,index)
                // For example, 0.3 gives slow and 0.6 gives spin.
                type < 0.25f -> makeFast(particleStart, random,index)
                type < 0.5f -> makeSlow(particleStart, random,index)
                type < 0.7f -> makeSpin(particleStart, random,index)
                // Values from 0.7 up all give the same kind.
                type < 0.8f -> makeWhite(particleStart, random,index)
                else -> makeWhite(particleStart, random,index)
            }
        }
    }
}
