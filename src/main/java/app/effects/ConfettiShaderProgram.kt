/*
 * Wraps the confetti shader pair and sets its uniforms and vertex attribute layout. Uniform and
 * attribute locations are looked up once at construction. The setters must be called while this
 * program is current. bindVertexAttributes must run before drawing from the interleaved buffer it
 * describes, and unbindVertexAttributes runs afterwards.
 */
package app.effects

import android.opengl.GLES20
import com.altarel.IMP.realtimes.gles.GlesUtils
import com.altarel.IMP.realtimes.gles.ShaderProgram

class ConfettiShaderProgram : ShaderProgram(
    ConfettiShaders.vertexShader(),
    ConfettiShaders.fragmentShader(),
), AttributeBinder {

    private val matrixLocation = GlesUtils.getUniformLocation(this.program, "u_Matrix")
    private val colorLocation = GlesUtils.getUniformLocation(this.program, "uColor")
    private val textureUnitLocation = GlesUtils.getUniformLocation(this.program, "uTextureUnit")

    val positionLocation = GlesUtils.getAttribLocation(this.program, "aConfettiPosition")
    val uvLocation = GlesUtils.getAttribLocation(this.program, "aUV")

    fun setColor(color: Int) {
        // Each ARGB channel is scaled from 0..255 to 0..1, so an opaque mid-grey 0xFF808080
        // becomes roughly (0.50, 0.50, 0.50, 1.0).
        val red = android.graphics.Color.red(color) / 255f
        val green = android.graphics.Color.green(color) / 255f
        val blue = android.graphics.Color.blue(color) / 255f
        val alpha = android.graphics.Color.alpha(color) / 255f
        GLES20.glUniform4f(this.colorLocation, red, green, blue, alpha)
    }
    fun bindTexture(texture: Int) {
        // The texture is bound to whichever texture unit is active, while the sampler is pointed
        // at unit 0, so unit 0 must be the active one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform1i(this.textureUnitLocation, 0)
    }
    fun setMatrix(matrix: FloatArray) {
        GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, matrix, 0)
    }

    override fun bindVertexAttributes(vertexDef: VertexDef, bufferId: Int) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId)

        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, vertexDef.stride, 0)

        GLES20.glEnableVertexAttribArray(uvLocation)
        // UV follows the two position floats, hence the 8-byte offset (2 floats × 4 bytes).
        GLES20.glVertexAttribPointer(uvLocation, 2, GLES20.GL_FLOAT, false, vertexDef.stride, 8)
    }

    override fun unbindVertexAttributes() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)

        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(uvLocation)
    }

}
