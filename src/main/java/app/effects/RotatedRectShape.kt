/*
 * Produces one rectangle as four position-only vertices whose corners GlesUtils.rotatedRectangle
 * computes from x, y, width, height and deg. fillVertices copies them into a shared float array at
 * the given offset and returns a draw of those four vertices.
 */
package app.effects

import com.altarel.IMP.realtimes.gles.GlesUtils

internal class RotatedRectShape(
    private val x: Float,
    private val y: Float,
    private val width: Float,
    private val height: Float,
    private val deg: Float
) : MeshBase<PositionVertex>(PositionVertex()) {
    /**
     * Counted in floats (2 per vertex), not in bytes as VertexDef.stride is; the offset / stride
     * below depends on that.
     */
    override val stride = vertexDef.componentCount
    override val vertexCount = 4

    /**
     * An angle of 0 gives an axis-aligned rectangle.
     */
    constructor(x: Float, y: Float, width: Float, height: Float) : this(x, y, width, height, 0f)

    override fun fillVertices(floatArray: FloatArray, offset: Int): DrawCommand {
        val vertices = GlesUtils.rotatedRectangle(x, y, width, height, deg)

        for (i in 0 until floatCount) {
            floatArray[offset + i] = vertices[i]
        }

        // The first vertex index is the float offset divided by stride, so offset must be a
        // multiple of stride.
        return DrawCommand(offset / stride, vertexCount)
    }
}
