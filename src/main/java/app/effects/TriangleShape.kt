/*
 * Writes the corners of a fixed triangle into a shared vertex buffer and returns a command that
 * says where they start.
 */
package app.effects

import android.graphics.PointF

class TriangleShape(
    private val firstPoint: PointF,
    private val secondPoint: PointF,
    private val thirdPoint: PointF
) : MeshBase<PositionVertex>(PositionVertex()) {
    override val vertexCount = 3
    override val stride = vertexDef.componentCount

    /**
     * Stores the three points as x,y pairs in six consecutive floats starting at offset. With
     * offset 6 it fills indices 6 to 11, and the first vertex is offset divided by stride.
     */
    override fun fillVertices(floatArray: FloatArray, offset: Int): DrawCommand {
        var index = offset
        index++
        floatArray[index - 1] = firstPoint.x
        val afterSecond = index + 1
        floatArray[index] = firstPoint.y
        val afterThird = afterSecond + 1
        floatArray[afterSecond] = secondPoint.x
        val afterThirdY = afterThird + 1
        floatArray[afterThird] = secondPoint.y
        floatArray[afterThirdY] = thirdPoint.x
        floatArray[afterThirdY + 1] = thirdPoint.y
        return TriangleVertices(offset / stride, vertexCount)
    }
}
