/*
 * Draws eight coloured copies of one mesh, each moved along its own straight path over time. The
 * constructor builds the mesh once and gives each ray a colour and a two-point path. For every
 * ray, draw builds a translated matrix from the renderer's matrix, sends that matrix and the ray's
 * colour to the shader program, and replays the shared batch.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import com.altarel.IMP.realtimes.gles.GlesUtils

class BurstRenderer(shaderProgram: SolidColorProgram) : ShapeRenderer<SolidColorProgram, PositionVertex>(shaderProgram) {
    private val geometry: VertexBatch<PositionVertex>
    private val rays: List<BurstRay>

    /**
     * The mesh is a 2.8 by 0.6 rectangle centred on the origin and rotated 45 degrees, plus two
     * 24-vertex circle segments of radius 0.3 centred at the rotated ends (±1.4, 0).
     */
    init {
        val degrees = 45f
        val leftPoint = GlesUtils.rotatePoint(-1.4f, 0f, degrees)
        val rightPoint = GlesUtils.rotatePoint(1.4f, 0f, degrees)
        val meshBuilder = MeshBuilder(PositionVertex())
        meshBuilder.addShape(RotatedRectShape(-1.4f, -0.3f, 2.8f, 0.6f, degrees))
        meshBuilder.addShape(CircleSegment(PointF(leftPoint[0], leftPoint[1]), 0.3f, 135f, 315f, 24))
        meshBuilder.addShape(CircleSegment(PointF(rightPoint[0], rightPoint[1]), 0.3f, -45f, 135f, 24))
        geometry = meshBuilder.build()
        val colors = intArrayOf(-2475496, -6228496, -16733916, -1452798, -29952)
        val radians = Math.toRadians(degrees.toDouble())
        // At 45 degrees both cos and sin are about 0.7071, so midX ≈ 0.99 + 1.3 = 2.29, midY ≈
        // 0.99 + 0.5625 = 1.55, and spacingX = spacingY ≈ 0.212.
        val midX = Math.cos(radians).toFloat() * 1.4f + 1.0f + 0.3f
        val midY = Math.sin(radians).toFloat() * 1.4f + 0.5625f
        val spacingX = Math.cos(radians).toFloat() * 0.3f
        val spacingY = Math.sin(radians).toFloat() * 0.3f
        // leadingTop is -1.8 times the midpoint, and both points of a path get the same shift, so
        // every path ends 2.8 × (midX, midY) ≈ (-6.41, -4.35) from its start and all rays move in
        // parallel.
        val leadingTop = PointF(-midX * 1.8f, -midY * 1.8f)
        // The rays are shifted by k × (-spacingX, +spacingY) for k from 3 down to -4, plus a
        // per-ray equal x and y shift.
        val leadingX = spacingX * 3f
        val leadingY = spacingY * 3f
        val offsetX2 = spacingX * 2f
        val offsetY2 = spacingY * 2f
        val offsetX1 = spacingX * 1f
        val offsetY1 = spacingY * 1f
        val offsetX0 = spacingX * 0f
        val offsetY0 = spacingY * 0f
        val trailingX = spacingX * 4f
        val trailingY = spacingY * 4f
        // Start and end position of each ray's movement
        val allPaths = listOf(
            listOf(
                PointF(midX - leadingX + 1.5f, midY + leadingY + 1.5f),
                PointF(leadingTop.x - leadingX + 1.5f, leadingTop.y + leadingY + 1.5f)
            ),
            listOf(
                PointF(midX - offsetX2 + 1.14f, midY + offsetY2 + 1.14f),
                PointF(leadingTop.x - offsetX2 + 1.14f, leadingTop.y + offsetY2 + 1.14f)
            ),
            listOf(
                PointF(midX - offsetX1 + 0.6f, midY + offsetY1 + 0.6f),
                PointF(leadingTop.x - offsetX1 + 0.6f, leadingTop.y + offsetY1 + 0.6f)
            ),
            listOf(
                PointF(midX - offsetX0 + 0f, midY + offsetY0 + 0f),
                PointF(leadingTop.x - offsetX0 + 0f, leadingTop.y + offsetY0 + 0f)
            ),
            listOf(
                PointF(midX + offsetX1 + 0.54f, midY - offsetY1 + 0.54f),
                PointF(leadingTop.x + offsetX1 + 0.54f, leadingTop.y - offsetY1 + 0.54f)
            ),
            listOf(
                PointF(midX + offsetX2 + 0.84000003f, midY - offsetY2 + 0.84000003f),
                PointF(leadingTop.x + offsetX2 + 0.84000003f, leadingTop.y - offsetY2 + 0.84000003f)
            ),
            listOf(
                PointF(midX + leadingX + 1.2f, midY - leadingY + 1.2f),
                PointF(leadingTop.x + leadingX + 1.2f, leadingTop.y - leadingY + 1.2f)
            ),
            listOf(
                PointF(midX + trailingX + 1.8000001f, midY - trailingY + 1.8000001f),
                PointF(leadingTop.x + trailingX + 1.8000001f, leadingTop.y - trailingY + 1.8000001f)
            )
        )
        val rayList = ArrayList<BurstRay>()
        var index = 0
        // The loop runs eight times, once per allPaths entry. colors has five entries, so rays 5
        // to 7 reuse the first three colours.
        while (index <= 7) {
            rayList.add(BurstRay(index, colors[index % colors.size], allPaths[index]))
            index++
        }
        rays = rayList
    }

    override val batch get() = geometry

    override fun draw(time: Float) {
        for (ray in rays) {
            val matrix = ray.computeMatrix(matrix, time)
            shaderProgram.setMatrix(matrix)
            shaderProgram.setColor(ray.getColor())
            batch.runAll()
        }
    }

    private class BurstRay(
        unused: Int,
        private val color: Int,
        private val points: List<PointF>
    ) {
        /**
         * The ray owns this scratch matrix, and each computeMatrix call rebuilds it, so the next
         * call overwrites the returned array.
         */
        private val matrix = FloatArray(16)

        fun getColor(): Int = color

        fun computeMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            // Copying the base matrix first stops translations from piling up across frames and
            // leaves the caller's array unchanged.
            matrixViewport.copyInto(matrix, 0, 0, matrix.size)
            val point = Easing.samplePoint(points, time)
            // translateM multiplies the translation on the right, so the offset applies in model
            // space before the base matrix does.
            Matrix.translateM(matrix, 0, point.x, point.y, 0f)
            return matrix
        }
    }
}
