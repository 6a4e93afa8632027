/*
 * Declares the binding step of a GLES program: bind points the attributes at a buffer id with a
 * given layout, and unbind releases them.
 */
package app.effects

import com.altarel.IMP.realtimes.gles.GlesProgram

/**
 * A program that points its vertex attributes at a batch's buffer, laid out as vertexDef says.
 */
interface AttributeBinder : GlesProgram {

    fun bindVertexAttributes(vertexDef: VertexDef, bufferId: Int)

    fun unbindVertexAttributes()
}
