/*
 * Lays out an arbitrary four-corner outline as position-only vertices for a mesh builder to pack
 * into a shared float array. fillVertices writes the corners at the given offset and returns a fan
 * command over those four vertices.
 */
package app.effects

class FreeQuadMesh(
        private val x0: Float, private val y0: Float,
        private val x1: Float, private val y1: Float,
        private val x2: Float, private val y2: Float,
        private val x3: Float, private val y3: Float) : MeshBase<PositionVertex>(PositionVertex()) {

    override val stride = vertexDef.componentCount
    override val vertexCount = 4

    /**
     * Writes the four corners as (x, y) pairs in constructor order, starting at float offset i.
     */
    override fun fillVertices(floatArray: FloatArray, i: Int): DrawCommand {
        // As a fan this draws triangles 0-1-2 and 0-2-3, so the corners must go around the outline
        // in order, not across it.
        var new = i
        floatArray[new++] = x0
        floatArray[new++] = y0

        floatArray[new++] = x1
        floatArray[new++] = y1

        floatArray[new++] = x2
        floatArray[new++] = y2

        floatArray[new] = x3
        floatArray[new + 1] = y3
        // The float offset divided by floats per vertex gives the first vertex index; offset 8
        // with stride 4 is vertex 2.
        return DrawCommand(i / stride, vertexCount)
    }

}
