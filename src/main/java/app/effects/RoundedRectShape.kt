/*
 * Builds a rounded rectangle as a fan of 2D points. It starts with one center vertex, adds a
 * quarter arc of cornerPoints points at each corner, and repeats the first arc point to close the
 * shape.
 */
package app.effects

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class RoundedRectShape(
    private val left: Float,
    private val top: Float,
    private val width: Float,
    private val height: Float,
    private val radius: Float,
    private val cornerPoints: Int,
) : MeshBase<PositionVertex>(PositionVertex()) {

    override val stride = vertexDef.componentCount
    /**
     * The count is the center, four arcs and the closing point; for example, cornerPoints 8 gives
     * 34 vertices.
     */
    override val vertexCount = cornerPoints * 4 + 1 + 1

    init {
        require(cornerPoints >= 2) { "number of points in each corner must be greater than 2" }
        require(radius > 0f && radius < width / 2f && radius < height / 2f) { "radius must be positive number less than half width/height" }
    }

    override fun fillVertices(vertices: FloatArray, offset: Int): DrawCommand {
        val startAngle = PI.toFloat() / 2f
        val endAngle = 0f
        val angleRange = endAngle - startAngle
        // The step is negative, so each arc sweeps a quarter turn clockwise. With cornerPoints 2,
        // each arc emits only its two end points.
        val angleStep = angleRange / (cornerPoints - 1)

        var i = offset
        vertices[i++] = left + width / 2f
        vertices[i++] = top + height / 2f

        // The arc centers run from maximum x and y, to maximum x and minimum y, then to minimum x
        // and y, then to minimum x and maximum y. Keeping the radius strictly under half of each
        // side keeps neighbouring arcs from meeting.
        i = fillCorner(startAngle, angleStep, vertices, i, PointF(left + width - radius, top + height - radius))
        i = fillCorner(endAngle, angleStep, vertices, i, PointF(left + width - radius, top + radius))
        i = fillCorner(-startAngle, angleStep, vertices, i, PointF(left + radius, top + radius))
        i = fillCorner(PI.toFloat(), angleStep, vertices, i, PointF(left + radius, top + height - radius))

        // repeat first outer point to close the fan
        vertices[i++] = vertices[offset + 2]
        vertices[i++] = vertices[offset + 3]

        // offset/stride converts the float offset into the first vertex index. The writes above
        // store two floats per vertex, so offset+2 is the first arc point.
        return DrawCommand(offset / stride, vertexCount)
    }

    private fun fillCorner(
        startAngle: Float, angleStep: Float, vertices: FloatArray, offset: Int, center: PointF
    ): Int {
        var i = offset
        for (j in 0 until cornerPoints) {
            val angle = startAngle + j * angleStep
            vertices[i++] = center.x + radius * cos(angle)
            vertices[i++] = center.y + radius * sin(angle)
        }
        return i
    }
}
