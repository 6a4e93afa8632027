package app.effects

class GridMesh : MeshBase<PositionVertex>(PositionVertex()) {

    override val vertexCount = 30
    override val stride = vertexDef.componentCount

    private val segments = 10

    override fun fillVertices(vertexArray: FloatArray, offset: Int): DrawCommand {
        // Each step writes three (x, y) vertices along the y axis; the middle one is shifted in x
        val stepSize = 0.8f / segments
        for (i in 0 until segments) {
            // vertex 1
            vertexArray[offset + i * 6] = 0.0f
            vertexArray[offset + i * 6 + 1] = -0.4f + i * stepSize
            // vertex 2
            vertexArray[offset + i * 6 + 2] = 0.0f + 0.006f * (i % 2 - 0.5f) * 2
            vertexArray[offset + i * 6 + 3] = -0.4f + (i + 1) * stepSize
            // vertex 3
            vertexArray[offset + i * 6 + 4] = 0.0f
            vertexArray[offset + i * 6 + 5] = -0.4f + (i + 2) * stepSize
        }
        return TriangleVertices(offset / stride, vertexCount)
    }
}
