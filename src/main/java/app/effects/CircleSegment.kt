package app.effects

import android.graphics.PointF
import com.altarel.IMP.realtimes.gles.GlesUtils

class CircleSegment(
    private val center: PointF,
    private val radius: Float,
    private val startAngle: Float,
    private val sweepAngle: Float,
    override val vertexCount: Int
) : MeshBase<PositionVertex>(PositionVertex()) {
    override val stride = vertexDef.componentCount

    override fun fillVertices(floatArray: FloatArray, offset: Int): DrawCommand {
        val points = GlesUtils.arcPoints(center.x, center.y, radius, startAngle, sweepAngle, vertexCount)
        // arcPoints must return exactly vertexCount vertices of stride floats each; any
        // other size throws instead of writing a partial or overflowing arc into the shared
        // buffer.
        if (points.size != floatCount) {
            throw IllegalArgumentException("Invalid circle segment size ${points.size}, expected ${floatCount}")
        }
        var index = offset
        for (i in 0 until floatCount) {
            floatArray[index++] = points[i]
        }
        // The first vertex index is the float offset divided by floats per vertex, so offset must
        // be a multiple of the stride.
        return DrawCommand(offset / stride, vertexCount)
    }
}
