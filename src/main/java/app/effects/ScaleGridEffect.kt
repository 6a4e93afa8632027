/*
 * Animates a grid of thirty coloured circles that pop in with staggered delays and then shift by a
 * shared camera offset. The circle mesh is built once, and draw renders it once per item. Each
 * GridItem turns the animation time into its own model matrix from the camera waypoints and its
 * own scale curve. The final init block computes the layout, colours and start delays once.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import kotlin.math.abs

internal class ScaleGridEffect(shaderProgram: SolidColorProgram) :
    ShapeRenderer<SolidColorProgram, PositionVertex>(shaderProgram) {

    override val batch: VertexBatch<PositionVertex>

    init {
        batch = MeshBuilder(PositionVertex())
            .addShape(CircleSegment(PointF(0f, 0f), 1f, 0f, 360f, 32))
            .build()
    }

    /**
     * Scale is 0 until startTime, peaks at 0.1 after 0.07 more, settles at 0.06, rises to 1 at 0.5
     * and returns to 0 at 1. When startTime is 0 the first two keys coincide and the map keeps one
     * entry.
     */
    private fun buildScaleWaypoints(startTime: Float) = mapOf(
        0f to 0f,
        0f + startTime to 0f,
        0.07f + startTime to 0.1f,
        0.13f + startTime to 0.1f,
        0.2f + startTime to 0.06f,
        0.3f + startTime to 0.06f,
        0.5f to 1f,
        1f to 0f
    )

    private val items: List<GridItem>

    override fun draw(time: Float) {
        items.forEach { item ->
            shaderProgram.setMatrix(item.buildMatrix(matrix, time))
            shaderProgram.setColor(item.color)
            // The same circle buffer is drawn once per item, each time with that item's matrix and
            // colour.
            batch.runAll()
        }
    }

    class GridItem(
        unitIndex: Int,
        color: Int,
        x: Float,
        y: Float,
        private val scaleWaypoints: Map<Float, Float>, cameraWaypoints: Map<Float, PointF>
    ) {
        private val matrix = FloatArray(16)
        private val x: Float
        private val y: Float
        private val cameraWaypoints: Map<Float, PointF>
        val color: Int

        fun buildMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            // Copies the passed matrix into this item's own array, so the caller's matrix stays
            // unchanged for the next item. The returned array is overwritten on every call.
            matrixViewport.copyInto(matrix, 0, 0, matrix.size)
            val cameraPos = Easing.interpolatePoint(cameraWaypoints, time)
            val pos = PointF(cameraPos.x + x, cameraPos.y + y)
            Matrix.translateM(matrix, 0, pos.x, pos.y, 0f)

            // Dividing by 4 means the peak value 1 at time 0.5 becomes a scale factor of 0.25.
            val scale = Easing.interpolateValue(scaleWaypoints, time) / 4f
            Matrix.scaleM(matrix, 0, scale, scale, scale)

            return matrix
        }

        init {
            this.x = x
            this.y = y
            this.color = color
            this.cameraWaypoints = cameraWaypoints
        }
    }

    init {
        val colors = intArrayOf(
            0xffa0f5f0.toInt(),
            0xffda3a18.toInt(),
            0xff00a924.toInt(),
            0xffff8b00.toInt(),
            0xffe9d502.toInt(),
            0xff00a924.toInt(),
            0xffff8b00.toInt(),
            0xffa0f5f0.toInt(),
            0xffda3a18.toInt(),
            0xff00a924.toInt()
        )
        // Shared by every item: the offset stays at (0, 0) at times 0 and 0.3, then reaches (0,
        // 0.5) at time 1, and it is added to each item's position.
        val cameraWaypoints = mapOf(
            0.0f to PointF(0f, 0f),
            0.3f to PointF(0f, 0f),
            1.0f to PointF(0f, 0.5f)
        )

        val r = 6
        val itemsPerRow = 5
        val xFrom = -1.25f
        val yFrom = -0.5f
        val rx = 0.5f
        val ry = 0.25f

        items =
            (0 until r).fold(mutableListOf<GridItem>()) { acc, i ->
                // odd rows are shifted by half a step
                val xOffset = if (i % 2 == 0) 0f else rx / 2
                (0 until itemsPerRow).fold(acc) { acc, j ->
                    val x = xFrom + rx * j + xOffset
                    // x runs from -1.25 to 0.75 in steps of 0.5, or from -1.0 to 1.0 on odd rows.
                    // y runs from -0.5 to 0.75 in steps of 0.25.
                    val y = yFrom + ry * i

                    // Even rows take even colour slots and odd rows take odd ones. j goes up to 4,
                    // so the index reaches at most 9, the last of the ten colours.
                    val colorIndex = j * 2 + i % 2

                    // middle rows start later, and each column a bit later
                    val startTime = j.toFloat() * .05f / itemsPerRow +
                            (2f - (abs(r / 2 - i).toFloat()))*0.05f
                    // Example for row i=3, column j=2: 2*0.05/5 + (2-0)*0.05 = 0.12, so the early
                    // keys become 0.12, 0.19, 0.25, 0.32 and 0.42.
                    val scaleWaypoints = buildScaleWaypoints(startTime)
                    acc.add(GridItem(i * r + j, colors[colorIndex], x, y, scaleWaypoints, cameraWaypoints))
                    acc
                }
            }
    }
}
