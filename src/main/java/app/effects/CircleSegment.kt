package app.effects

import android.graphics.PointF
import com.altarel.IMP.realtimes.gles.GlesUtils

class CircleSegment(
    private val center: PointF,
    private val radius: Float,
    private val startAngle: Float,
    private val sweepAngle: Float,
    private val vertexCount: Int
) : MeshBase<ShaderMesh>(ShaderMesh()) {
    private val stride = vertexDef.getFloatsPerVertex()

    override fun getStride(): Int {
        return stride
    }

    override fun getVertexCount(): Int {
        return vertexCount
    }

    override fun fillVertices(floatArray: FloatArray, offset: Int): DrawCommand {
        val points = GlesUtils.arcPoints(center.x, center.y, radius, startAngle, sweepAngle, getVertexCount())
        // arcPoints must return exactly getVertexCount() vertices of getStride() floats each; any
        // other size throws instead of writing a partial or overflowing arc into the shared
        // buffer.
        if (points.size != getFloatCount()) {
            throw IllegalArgumentException("Invalid circle segment size ${points.size}, expected ${getFloatCount()}")
        }
        var index = offset
        for (i in 0 until getFloatCount()) {
            floatArray[index++] = points[i]
        }
        // The first vertex index is the float offset divided by floats per vertex, so offset must
        // be a multiple of the stride.
        return DrawCall(offset / getStride(), getVertexCount())
    }
}
