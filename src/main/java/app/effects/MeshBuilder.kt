/*
 * Packs shapes that use one vertex layout into a single GL array buffer. Chained addShape calls
 * collect the shapes. build writes their floats one after another in the order they were added and
 * gathers the commands each shape returns for its offset. It then uploads the array once and hands
 * the buffer id and the commands to a VertexBatch.
 */
package app.effects

import android.opengl.GLES20
import com.altarel.IMP.realtimes.gles.GlesUtils

class MeshBuilder<V : VertexDef>(private val vertexDef: V) {
    val componentCount: Int
    private val shapes = mutableListOf<MeshBase<V>>()

    init {
        vertexDef.stride
        componentCount = vertexDef.componentCount
    }

    fun addShape(shape: MeshBase<V>): MeshBuilder<V> {
        if (shapes.isNotEmpty() && shape.stride != componentCount) {
            throw IllegalArgumentException("Shape has invalid components count ${shape.stride}, but expected $componentCount")
        }
        require(shape.stride > 0) { "Position components count must be positive number" }
        shapes.add(shape)

        return this
    }

    fun build(): VertexBatch<V> {
        // An empty builder fails here with IllegalArgumentException rather than creating an empty
        // buffer.
        require(shapes.isNotEmpty())

        // For shapes of 64 and 8 floats this gives 72 floats: the second shape writes from index
        // 64, and 288 bytes are uploaded below.
        val floatCount = shapes.map { it.floatCount }.sum()
        val commands: MutableList<DrawCommand> = mutableListOf()

        val vertices = FloatArray(floatCount)
        var index = 0
        shapes.forEach {
            commands += it.fillVertices(vertices, index)
            index += it.floatCount
        }

        val vertexBuffer = GlesUtils.toFloatBuffer(vertices)

        val buffers = IntArray(1)
        GLES20.glGenBuffers(1, buffers, 0)
        val vboId = buffers[0]

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId)
        // 4 bytes per float
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floatCount * 4, vertexBuffer, GLES20.GL_STATIC_DRAW)
        // No array buffer is left bound after the upload. Each build call generates a new buffer
        // id, so calling it twice yields two buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)

        return VertexBatch(vertexDef, vboId, commands)
    }
}
