/*
 * Draws 16 rows of colored bar-shaped flakes that slide along a 30-degree tilted direction. One
 * batch is built in init and reused. Each draw computes every flake's model matrix from the shared
 * progress value, sets its color and replays the batch. Rows start their slide staggered by index.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix

class SnowRenderer(
    shaderProgram: SolidColorProgram,
) : ShapeRenderer<SolidColorProgram, PositionVertex>(shaderProgram) {

    override val batch: VertexBatch<PositionVertex>

    private val flakes: List<Flake>

    init {
        val mesh = PositionVertex()
        val shapes = MeshBuilder(mesh)

        // A 9-unit bar with half-height 0.08675, plus two circle segments of that radius centered
        // on its ends.
        shapes.addShape(RotatedRectShape(-4.5f, -0.08675f, 9f, 0.08675f * 2))
        shapes.addShape(CircleSegment(PointF(-4.5f, 0f), 0.08675f, 180f, 360f, 20))
        shapes.addShape(CircleSegment(PointF(4.5f, 0f), 0.08675f, 0f, 180f, 20))

        batch = shapes.build()

        val colors = intArrayOf(
            -16733916,
            -1452798,
            -29952,
            -2475496,
            -6228496,
        )

        val flakes = mutableListOf<Flake>()
        for (row in 0 until 16) {
            // Five colors cycle over the 16 rows, so row 7 takes colors[2].
            val color = colors[row % colors.size]
            flakes.add(Flake.create(row, color))
        }
        this.flakes = flakes
    }

    override fun draw(progress: Float) {
        for (flake in flakes) {
            val model = flake.computeMatrix(matrix, progress)
            shaderProgram.setMatrix(model)

            shaderProgram.setColor(flake.color)
            batch.runAll()
        }
    }


    class Flake(
        private val x: Float,
        private val y: Float,
        val color: Int,
        private val index: Int,
    ) {

        private val matrix = FloatArray(16)

        fun computeMatrix(
            matrixViewport: FloatArray,
            time: Float,
        ): FloatArray {
            System.arraycopy(matrixViewport, 0, matrix, 0, matrix.size)
            // Each row starts later by index/16 × 0.25 and finishes its slide within 0.75 of
            // progress; row 8 at time 0.5 gives (0.5 − 0.125) / 0.75 = 0.5.
            val percentage =
                ((time - (index / 16f) * 0.25f) / 0.75f).coerceIn(0f..1f)
            val percentageS = Easing.smoothstep(percentage)
            val distance = 12f
            val x = x - percentageS * distance
            // Rotating before translating moves the flake along the tilted axis rather than along
            // screen x.
            Matrix.rotateM(matrix, 0, 30f, 0f, 0f, 1f)
            Matrix.translateM(matrix, 0, x, y, 0f)
            return matrix
        }

        companion object {
            fun create(index: Int, color: Int): Flake {
                val height = 9f / 16f
                val rowHeight = 0.08675f * 2
                // Centers the rows around zero: row 0 gets y = 7.5 × 0.1735 ≈ 1.30, and row 15
                // gets ≈ −1.30.
                val y = -(index - 16f / 2f + 0.5f) * rowHeight
                val angle = (30.0 / 180 * Math.PI).toFloat() // angle of tilt: 30 degrees
                val x = height / Math.sin(angle.toDouble()).toFloat() - y / Math.tan(angle.toDouble()).toFloat()
                val minX = 9f / 2f
                return Flake(
                    x = x + minX + rowHeight,
                    y = y,
                    color = color,
                    index = index,
                )
            }
        }
    }
}
