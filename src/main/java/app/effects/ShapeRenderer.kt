/*
 * Binds the batch's buffer and vertex layout through the shader program in prepare, unbinds them
 * in finish, and frees the batch on delete.
 */
package app.effects

abstract class ShapeRenderer<T : AttributeBinder, V : VertexDef>(
    shaderProgram: T,
) : ViewportRenderer<T>(shaderProgram) {

    abstract val batch: VertexBatch<V>

    override fun prepare() {
        shaderProgram.bindVertexAttributes(batch.vertexDef, batch.bufferId)
    }

    override fun finish() {
        shaderProgram.unbindVertexAttributes()
    }

    open fun delete() {
        batch.delete()
    }
}
