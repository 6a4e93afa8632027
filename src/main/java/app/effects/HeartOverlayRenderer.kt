/*
 * Builds a grid of heart sprites that rise into place, rest, then rise away, all drawn from one
 * small quad. The second init block builds five double rows with buildRow and addSprites. These
 * compute each sprite's x, y, start delay and color, and pass them through createSprite to
 * buildArc for the waypoint path. A seeded Random feeds every jitter value, and the finished list
 * is shuffled once. draw binds one texture, then for each sprite sets the matrix from
 * Sprite.buildMatrix and its color before running the shared batch.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import kotlin.random.Random

/**
 * Draws 85 heart sprites: five rows of 9 plus 8 sprites each. Positions come from a fixed seed,
 * so they are the same every time.
 */
internal class HeartOverlayRenderer(shaderProgram: ConfettiProgram, textureId: Int) :
    ShapeRenderer<ConfettiProgram, TexturedVertex>(shaderProgram) {
    override val batch: VertexBatch<TexturedVertex>

    init {
        batch = MeshBuilder(TexturedVertex())
            .addShape(QuadMesh(-0.25f, -0.25f, 0.5f, 0.5f, 0f))
            .build()
    }

    /**
     * Assigned once by the second init block. draw walks it in its shuffled order.
     */
    private val sprites: List<Sprite>

    // Moves to the position, rests there, then moves on past it
    private fun buildArc(
        random: Random,
        accelerationStartTime: Float,
        position: PointF,
        speedUp: Float
    ): List<Waypoint> {
        // Keyframe times must increase: 0, accelerationStartTime, speedUp plus up to 0.05, then 1.
        // The callers pass starts of 0.12–0.44 and speedUp values of 0.55–0.67, which keeps this
        // order.
        return mutableListOf<Waypoint>().apply {
            // Starts offset by -(accelerationStartTime - 0.04) * 4 in y, so it covers that
            // distance before arriving. For a start of 0.12 the offset is -0.32.
            add(
                Waypoint(
                    0f, PointF(
                        position.x,
                        position.y - (accelerationStartTime - 0.04f) * 4.0f
                    ), 0.9f, 0f
                )
            )
            // This has the same position as the next waypoint, so the sprite rests from
            // accelerationStartTime until the randomized leave time.
            add(Waypoint(accelerationStartTime, position, 0.9f, 0.0f))
            // Leaves the position at a slightly randomized moment
            add(
                Waypoint(
                    speedUp + random.nextFloat() / 20.0f,
                    position,
                    0.9f,
                    0f
                )
            )
            // Ends past the position. For start 0.12 and speedUp 0.67 this is y + 1.8.
            add(
                Waypoint(
                    1f, PointF(
                        position.x, position.y +
                                (1f - speedUp + accelerationStartTime) * 4.0f
                    ), 0.9f, 0f
                )
            )
        }
    }

    /**
     * The startTime argument becomes only the arrival keyframe, and finishTime becomes buildArc's
     * speedUp. The Sprite itself always gets startTime 0.
     */
    private fun createSprite(
        shaderProgram: ConfettiProgram,
        random: Random,
        color: Int,
        startTime: Float,
        position: PointF,
        finishTime: Float
    ): Sprite {
        return Sprite(
            0, 0f, color, 0f, 0f,
            buildArc(random, startTime, position, finishTime),
            shaderProgram
        )
    }

    private fun addSprites(
        random: Random,
        colors: List<Int>,
        program: ConfettiProgram,
        columns: Int,
        row: Int,
        startTime: Float,
        timeStep: Float,
        y: Float,
        finishTime: Float,
        temp: MutableList<Sprite>
    ) {
        // For 8 columns this row spans x from 1.1 down to -0.9.
        val ax = row % 2 * 0.1f // odd rows are shifted to the right
        // Each sprite takes two random floats in a fixed order: first the yTo jitter here, then
        // the leave-time jitter inside buildArc.
        for (col in 0 until columns) {
            // factorX is columns - 1. A single column divides by zero and gives non-finite floats,
            // not an exception.
            val factorY = (columns - col - 1).toFloat()
            // Worked case for 9 columns, row 0, col 2: factorY is 6 and factorX is 8. That gives
            // xFrom 12 / 8 - 1 = 0.5, a start delay of 0.05 / 8 * 2 = 0.0125 and a y lift of 0.05
            // / 9 * 6 ≈ 0.033.
            val factorX = columns - 1f
            // Column 0 lands at ax + 1 and the last column at ax - 1. With 9 columns the step is
            // 0.25.
            val xFrom = ax + 2f * factorY / factorX - 1f
            // Start times are spread evenly over timeStep. With 9 columns, column 8 starts 0.05
            // after column 0.
            val spriteStartTime = startTime + timeStep / factorX * col

            // Left columns sit slightly higher, by up to 0.05, plus random jitter of up to 1/15.
            val yTo = y + 0.05f / columns * factorY + random.nextFloat() / 15.0f

            // The color index is (col + row) % 3 with this palette, so row 1 starts one color
            // further along: col 0 gets color 0 in row 0 and color 1 in row 1.
            temp.add(
                createSprite(
                    program,
                    random,
                    colors[(col + row) % colors.size],
                    spriteStartTime,
                    PointF(xFrom, yTo),
                    finishTime
                )
            )
        }
    }

    private fun buildRow(
        random: Random,
        colors: List<Int>,
        program: ConfettiProgram,
        columns: Int,
        startTime: Float,
        y: Float,
        timeStep: Float,
        finishTime: Float
    ): List<Sprite> {
        // Collects both rows. Row 1 gets columns - 1 sprites, so 9 columns give 17 sprites.
        val row = mutableListOf<Sprite>()
        // Row 0 is full width. Row 1 has one column fewer, sits 0.17 higher and is shifted right
        // by 0.1.
        addSprites(random, colors, program, columns, 0, startTime, timeStep, y, finishTime, row)
        addSprites(random, colors, program, columns - 1, 1, startTime, timeStep, y + 0.17f, finishTime, row)
        return row
    }

    /**
     * Only the interpolated position and scale reach the matrix in buildMatrix; waypoint rotation
     * is not applied.
     */
    class Sprite(
        unitIndex: Int,
        startTime: Float,
        color: Int,
        x: Float,
        y: Float,
        animation: List<Waypoint>,
        shaderProgram: ConfettiProgram
    ) {
        private val matrix = FloatArray(16)
        val color: Int
        private val startTime: Float

        private val waypoints: List<Waypoint>
        /**
         * Sprites here are built with startTime 0, so every sprite passes once time >= 0.
         */
        fun isStarted(time: Float): Boolean {
            return time >= startTime
        }

        fun buildMatrix(matrixViewport: FloatArray, time: Float): FloatArray {

            // The same array is reused on every call. Consume the result before calling again.
            matrixViewport.copyInto(matrix, 0, 0, matrix.size)
            val waypoint = Easing.interpolateWaypoints(waypoints, time, Smoothing(true))
            Matrix.translateM(matrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            // Scaling after translating shrinks the quad about its own center. At 0.9 the 0.5-wide
            // quad spans 0.45.
            Matrix.scaleM(matrix, 0, waypoint.scale.x, waypoint.scale.y, 1.0f)
            return matrix
        }

        init {
            this.startTime = startTime
            this.color = color
            this.waypoints = animation
        }
    }

    override fun draw(time: Float) {
        // One texture is bound for all sprites; only the matrix and color change per sprite.
        shaderProgram.bindTexture(textureId)
        val started: List<Sprite> = sprites.filter { it.isStarted(time) }
        for (sprite in started) {
            // The renderer's matrix goes in as the viewport. setMatrix consumes the sprite's
            // returned buffer before the next sprite writes its own.
            shaderProgram.setMatrix(sprite.buildMatrix(matrix, time))
            shaderProgram.setColor(sprite.color)
            batch.runAll()
        }
    }

    /**
     * Set in the second init block. There, this.textureId is this property and the plain textureId
     * is the constructor parameter, which draw cannot see.
     */
    private val textureId: Int

    init {
        // The spread of start times across one row, from its first column to its last.
        val timeStep = .05f
        val colors = listOf(0xffff0027.toInt(), 0xffff8fae.toInt(), 0xffff005c.toInt())

        // The seed fixes positions and jitter. Changing the order of random calls changes every
        // sprite.
        val random = Random(100)
        val columns = 9
        this.textureId = textureId
        // Later rows start later and leave earlier: starts go from 0.12 to 0.44 and finishes from
        // 0.67 to 0.55.
        sprites = mutableListOf<Sprite>().run {
            // Each buildRow adds rows at y and y + 0.17, so this call places rows at -0.6 and
            // -0.43. Each later call moves up by 0.28.
            addAll(buildRow(random, colors, shaderProgram, columns, .12f, -.6f, timeStep, .67f))
            addAll(buildRow(random, colors, shaderProgram, columns, .2f, -.32f, timeStep, .64f))
            addAll(buildRow(random, colors, shaderProgram, columns, .28f, -.04f, timeStep, .61f))
            addAll(buildRow(random, colors, shaderProgram, columns, .36f, .24f, timeStep, .58f))
            addAll(buildRow(random, colors, shaderProgram, columns, .44f, .52f, timeStep, .55f))
            // shuffle() uses an unseeded random, so draw order and overlap differ between
            // instances.
            shuffle()
            // run returns the shuffled mutable list itself, which becomes sprites.
            this
        }
    }
}
