/*
 * Animates twenty-five coloured shapes that appear, spin and vanish along random paths. The init
 * block builds each streak's colour and five-step waypoint list once from a fixed-seed Random, so
 * the layout is the same on every run. draw asks each Streak for a matrix at the current time and
 * draws the one shared mesh with it.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import kotlin.random.Random

internal class SpinStreakEffect(shaderProgram: SolidColorProgram) :
    ShapeRenderer<SolidColorProgram, PositionVertex>(shaderProgram) {

    override val batch: VertexBatch<PositionVertex>

    init {
        batch = MeshBuilder(PositionVertex())
            .addShape(RotatedRectShape(-0.125f, -0.125f, 0.25f, 0.25f))
            .build()
    }

    private val streaks: List<Streak>

    private fun buildStreakWaypoints(
        t1: Float,
        pos1: PointF,
        t2: Float,
        pos2: PointF,
        t3: Float,
        pos3: PointF,
        scale: Float,
        rotation: Float
    ) = mutableListOf<Waypoint>().apply {
        add(Waypoint(0f, pos1, 0f, 0.0f))
        // Hidden at the starting position until t1
        add(Waypoint(t1, pos1, 0f, 0.0f))
        // Grows to full scale while rotating
        add(Waypoint(t2, pos2, scale, rotation))
        // Shrinks back while rotating further
        add(Waypoint(t3, pos3, 0f, rotation * 2))
        add(Waypoint(1f, pos3, 0f, rotation * 3))
    }

    private fun createStreak(rnd: Random, colors: IntArray, index: Int): Streak {
        // Indices 1 to 25 give t1 from 0.01 to 0.25 and t2 from 0.26 to 0.5. t3 adds less than
        // 0.5, so it stays below 1.
        val t1 = index / 100f
        val t2 = t1 + 0.25f
        val t3 = t2 + rnd.nextFloat() * 0.5f
        // x lies in [-1, 1) and y in [-0.5625, 0.5625). The order of the nextFloat calls decides
        // which random numbers each value gets, so reordering them changes every streak.
        val pos1 = PointF(
            rnd.nextFloat() * 2f - 1f,
            rnd.nextFloat() * 9f / 8f - 0.5625f
        )
        val pos2 = PointF(
            rnd.nextFloat() * 2f - 1f,
            rnd.nextFloat() * 9f / 8f - 0.5625f
        )
        val pos3 = PointF(
            rnd.nextFloat() * 2f - 1f,
            rnd.nextFloat() * 9f / 8f - 0.5625f
        )

        // Indices 1 to 16 get a random scale in [1.8, 2.8). From 17 on, the formula equals (index
        // - 17) / 8 + 5, which gives 5.0 at index 17 and 6.0 at index 25.
        val scale = if (index < 17) rnd.nextFloat() + 1.8f else (index - 25 + 8f) / 8f + 5f
        // The magnitude lies in [75, 120) degrees. nextInt(2) * 2 - 1 yields -1 or 1, which picks
        // the spin direction.
        val rotation = (rnd.nextFloat() * 45f + 75f) * (rnd.nextInt(2) * 2 - 1)

        return Streak(
            index, colors[index % colors.size],
            buildStreakWaypoints(
                t1,
                pos1,
                t2,
                pos2,
                t3,
                pos3,
                scale,
                rotation
            )
        )
    }

    override fun draw(time: Float) {
        streaks.forEach { streak ->
            shaderProgram.setMatrix(streak.buildMatrix(matrix, time))
            shaderProgram.setColor(streak.color)
            batch.runAll()
        }
    }

    class Streak(
        unitIndex: Int,
        color: Int,
        waypoints: List<Waypoint>
    ) {
        private val matrix = FloatArray(16)
        val color: Int

        private val waypoints: List<Waypoint>
        fun buildMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            matrixViewport.copyInto(matrix, 0, 0, matrix.size)
            // Waypoint's float constructor stores the same value in scale.x and scale.y, so the
            // scaling stays uniform.
            val waypoint = Easing.interpolateWaypoints(waypoints, time, Smoothing(true))
            // Android Matrix calls multiply on the right, so each vertex is rotated first, then
            // scaled, then moved to the waypoint position.
            Matrix.translateM(matrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            Matrix.scaleM(matrix, 0, waypoint.scale.x, waypoint.scale.y, 1f)
            Matrix.rotateM(matrix, 0, waypoint.rotation, 0f, 0f, 1f)

            return matrix
        }

        init {
            this.color = color
            this.waypoints = waypoints
        }
    }

    init {
        val rnd = Random(13)
        val colors = intArrayOf(
            0xffdc49b7.toInt(),
            0xffe7db4f.toInt(),
            0xff9f2b49.toInt(),
            0xffe39f50.toInt(),
            0xffd6bdbf.toInt()
        )

        val streakCount = 25
        // Indices start at 1, so the first streak has t1 = 0.01 and takes colors[1].
        streaks = (1..streakCount).map { i ->
            createStreak(rnd, colors, i)
        }.toList()
    }
}
