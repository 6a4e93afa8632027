/*
 * Wraps one glDrawArrays call. Each shape returns a DrawCommand naming its vertex range and
 * primitive, and execute draws that range from whatever buffer and program are bound at the time.
 */
package app.effects

import android.opengl.GLES20

/**
 * Draws count vertices of the bound buffer from vertex first; shapes lay their vertices out as a
 * fan unless they say otherwise.
 */
open class DrawCommand(val first: Int, val count: Int, val mode: Int = GLES20.GL_TRIANGLE_FAN) {

    fun execute() {
        GLES20.glDrawArrays(mode, first, count)
    }
}

class TriangleVertices(first: Int, count: Int) : DrawCommand(first, count, GLES20.GL_TRIANGLES)

/**
 * The wrapped shape's draw instruction (its primitive) over the vertices TexturedShape re-lays.
 */
class RectDrawCall(instruction: Int, vertexOffset: Int, vertexCount: Int) : DrawCommand(vertexOffset, vertexCount, instruction)
