/*
 * Vertex layouts counted in floats; stride turns that into bytes, so TexturedVertex gives 16.
 */
package app.effects

/**
 * The layout of one vertex in a batch: componentCount floats, stride bytes.
 */
abstract class VertexDef(val componentCount: Int) {

    val stride: Int
        get() = componentCount * Float.SIZE_BYTES
}

/** x, y */
class PositionVertex : VertexDef(2)

/** x, y, u, v */
class TexturedVertex : VertexDef(4)
