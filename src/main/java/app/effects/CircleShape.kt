/*
 * Writes a circle's outline points, produced by GlesUtils.arcPoints from the center, radius and
 * segment count, into a shared float array and returns the vertex range they occupy.
 */
package app.effects

import android.graphics.PointF
import com.altarel.IMP.realtimes.gles.GlesUtils

class CircleShape(
    private val center: PointF,
    private val radius: Float,
    segments: Int,
) : MeshBase<PositionVertex>(PositionVertex()) {

    override val vertexCount: Int = segments

    override val stride: Int = vertexDef.componentCount

    override fun fillVertices(floatArray: FloatArray, i: Int): DrawCommand {

        val vertices = GlesUtils.arcPoints(
            centerX = center.x,
            centerY = center.y,
            radius = radius,
            arcPointsCount = vertexCount,
        )

        require(vertices.size == floatCount) {
            "Invalid circle segment size ${vertices.size}, expected $floatCount"
        }

        for (n in 0 until floatCount) {
            floatArray[i + (n)] = vertices[n]
        }

        // The float offset is divided by floats per vertex to get the first vertex index, e.g.
        // offset 40 with stride 2 gives vertex 20.
        return DrawCommand(i / stride, vertexCount)
    }
}
