package app.effects

/**
 * The layout of one vertex in a batch: componentCount floats, stride bytes.
 */
abstract class VertexDef(val componentCount: Int) {

    val stride: Int
        get() = componentCount * Float.SIZE_BYTES
}

/** x, y */
class ShaderMesh : VertexDef(2)

/** x, y, u, v */
class ComicMesh : VertexDef(4)
