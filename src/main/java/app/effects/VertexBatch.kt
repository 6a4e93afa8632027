/*
 * Holds a GL buffer id, its vertex layout and an ordered list of draw commands. runAll executes
 * the commands in order, runInstruction executes one by index, and delete frees the buffer.
 */
package app.effects

import android.opengl.GLES20.glDeleteBuffers

class VertexBatch<T : VertexDef>(
        val vertexDef: T,
        val bufferId: Int,
        private val drawInstructions: List<DrawCommand>
) {

    fun delete() {
        glDeleteBuffers(1, intArrayOf(bufferId), 0)
    }

    fun runAll() {
        // Run all instructions
        drawInstructions.forEach { it.execute() }
    }

    fun runInstruction(instruction: Int) {
        // An index outside 0 until size throws IllegalArgumentException. For example, 3 fails on a
        // three-command batch.
        require(instruction >= 0 && instruction < drawInstructions.size)
        drawInstructions[instruction].execute()
    }
}
