package app.effects

import android.opengl.GLES20

/**
 * Draws count vertices of the bound buffer from vertex first; shapes lay their vertices out as a
 * fan unless they say otherwise.
 */
open class DrawCall(val first: Int, val count: Int, val mode: Int = GLES20.GL_TRIANGLE_FAN) {

    fun execute() {
        GLES20.glDrawArrays(mode, first, count)
    }
}

typealias DrawCommand = DrawCall
typealias ArrayDrawCall = DrawCall
typealias DrawArraysCommand = DrawCall

class TriangleVertices(first: Int, count: Int) : DrawCall(first, count, GLES20.GL_TRIANGLES)

/**
 * The wrapped shape's draw instruction (its primitive) over the vertices TexturedShape re-lays.
 */
class RectDrawCall(instruction: Int, vertexOffset: Int, vertexCount: Int) : DrawCall(vertexOffset, vertexCount, instruction)
