/*
 * Compiles a shader pair that paints every fragment in the single uColor, with each position
 * transformed by u_Matrix. Locations are looked up once, when the program is built. Callers set
 * the matrix and color uniforms, then bracket a draw with bindVertexAttributes and
 * unbindVertexAttributes, which feed aConfettiPosition from a vertex buffer.
 */
package app.effects

import android.graphics.Color
import android.opengl.GLES20
import com.altarel.IMP.realtimes.gles.GlesUtils
import com.altarel.IMP.realtimes.gles.ShaderProgram

class SolidColorProgram : ShaderProgram(
    """uniform mat4 u_Matrix;
attribute vec4 aConfettiPosition;
void main()
{
    gl_Position = u_Matrix * aConfettiPosition;
 }""",
    """precision mediump float;
uniform vec4 uColor;
void main()
{
    gl_FragColor = uColor;
 }"""),
    AttributeBinder {

    /**
     * These strings must match the uniform and attribute names in the shader sources above.
     */
    private val matrixLocation: Int = GlesUtils.getUniformLocation(
        program,
        "u_Matrix")

    private val colorLocation: Int = GlesUtils.getUniformLocation(
        program,
        "uColor")

    private val positionLocation: Int = GlesUtils.getAttribLocation(
        program,
        "aConfettiPosition")

    /**
     * glUniform writes to the program in use, so bind it first; each 0..255 channel becomes 0..1,
     * e.g. 128 gives 0.502.
     */
    public fun setColor(color: Int) {
        GLES20.glUniform4f(
            colorLocation,
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f,
            Color.alpha(color) / 255f)
     }

    public fun getPositionLocation(): Int = positionLocation

    public fun setMatrix(matrix: FloatArray) {
        // Count 1 with no transpose: the array must hold 16 floats in column-major order, as
        // android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0)
    }


    /**
     * vertexDef.stride in bytes is the gap between vertices. A TexturedVertex buffer (16 bytes per
     * vertex) therefore feeds this program too, which reads only each vertex's x, y.
     */
    override fun bindVertexAttributes(vertexDef: VertexDef, vertexBufferId: Int) {
        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, vertexBufferId)

        GLES20.glEnableVertexAttribArray(getPositionLocation())
        // Reads two floats per vertex from offset 0; GL fills the shader's vec4 z and w with 0 and
        // 1.
        GLES20.glVertexAttribPointer(
            getPositionLocation(),
            2,
            GLES20.GL_FLOAT,
            false,
            vertexDef.stride,
            0)
     }

     override fun unbindVertexAttributes() {
        // Undoes the buffer binding and attribute enable made in bindVertexAttributes.
        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0)

        GLES20.glDisableVertexAttribArray(getPositionLocation())
    }
}
