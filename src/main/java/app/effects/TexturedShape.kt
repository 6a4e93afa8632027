/*
 * Wraps a position-only mesh. fillVertices lets the wrapped shape write its corners into a scratch
 * array, then rewrites each corner as x, y followed by texture coordinates derived from the
 * position and multiplied by scale.
 */
package app.effects

/**
 * Turns a two-float-per-vertex shape into x, y, u, v vertices.
 */
class TexturedShape(
    private val shape: MeshBase<PositionVertex>,
    minScale: Float,
    private val scale: Float,
) : MeshBase<TexturedVertex>(TexturedVertex()) {

    constructor(shape: MeshBase<PositionVertex>) : this(shape, 0f, 1f)

    init {
        // The one-argument constructor passes 0 and 1, which meets this.
        require(minScale < scale)
    }

    override val stride: Int = vertexDef.componentCount

    override val vertexCount: Int = shape.vertexCount

    override fun fillVertices(floatArray: FloatArray, i: Int): DrawCommand {
        val vertexComponents = FloatArray(shape.floatCount)
        // The wrapped shape fills its own array from index 0. Of its draw only the mode is kept,
        // because the vertex offset must be counted in this mesh's units.
        val draw = shape.fillVertices(vertexComponents, 0)
        var vertexOffset = i

        for (n in 0 until vertexCount) {
            // Reads the source as two floats per vertex.
            val x = vertexComponents[n * 2]
            val y = vertexComponents[n * 2 + 1]
            // Maps -1..1 to 0..1, e.g. x -0.2 gives u 0.4. Points outside -1..1 get UVs outside
            // 0..1.
            val u = (x + 1) / 2
            val v = (y + 1) / 2
            floatArray[vertexOffset] = x
            floatArray[vertexOffset + 1] = y
            floatArray[vertexOffset + 2] = u * scale
            floatArray[vertexOffset + 3] = v * scale

            vertexOffset += 4
        }

        return RectDrawCall(
            instruction = draw.mode,
            vertexOffset = i / stride,
            vertexCount = vertexCount,
        )
    }
}
