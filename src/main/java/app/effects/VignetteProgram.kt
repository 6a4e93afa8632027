/*
 * Wraps a vignette shader program. It looks up its uniform and attribute locations once and offers
 * setters for the matrix, colour, texture and vignette uniforms. It also binds an interleaved
 * position/UV buffer to its two attributes. glUniform calls act on the current program, so the
 * program must be in use before any setter runs.
 */
package app.effects

import android.graphics.Color
import android.opengl.GLES20
import com.altarel.IMP.realtimes.gles.GlesUtils
import com.altarel.IMP.realtimes.gles.ShaderProgram

class VignetteProgram : ShaderProgram(
    VignetteShaders.getVertexShader(),
    VignetteShaders.getFragmentShader()
), AttributeBinder {
    private val matrixLocation = GlesUtils.getUniformLocation(program, "u_Matrix")
    private val colorLocation = GlesUtils.getUniformLocation(program, "uColor")
    private val textureLocation = GlesUtils.getUniformLocation(program, "uTextureUnit")
    private val vignetteLocation = GlesUtils.getUniformLocation(program, "uVignette")
    private val vignetteSizeLocation = GlesUtils.getUniformLocation(program, "uVignetteSize")
    private val positionLocation = GlesUtils.getAttribLocation(program, "aConfettiPosition")
    private val uvLocation = GlesUtils.getAttribLocation(program, "aUV")

    /**
     * Splits the ARGB int into channels scaled to 0..1. A channel of 255 becomes 1.0, and 128
     * becomes about 0.502.
     */
    fun setColor(color: Int) {
        GLES20.glUniform4f(
            colorLocation,
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f,
            Color.alpha(color) / 255f
        )
    }

    /**
     * The sampler is fixed to unit 0, so texture unit 0 must be the active unit when the texture
     * is bound.
     */
    fun bindTexture(textureId: Int) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(textureLocation, 0)
    }

    fun getPositionAttribute(): Int = positionLocation

    fun getUvAttribute(): Int = uvLocation

    fun setMatrix(matrix: FloatArray) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0)
    }

    /**
     * The flag goes to the shader as int 1 or 0, and the size is sent even when the vignette is
     * disabled.
     */
    fun setVignette(enabled: Boolean, size: Float = 1f) {
        GLES20.glUniform1i(vignetteLocation, if (enabled) 1 else 0)
        GLES20.glUniform1f(vignetteSizeLocation, size)
    }

    /**
     * Both attributes read two floats each from one interleaved buffer with the same byte stride.
     * UV starts at byte 8, right after the two 4-byte position floats.
     */
    override fun bindVertexAttributes(
        vertexDef: VertexDef,
        buffer: Int
    ) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer)
        GLES20.glEnableVertexAttribArray(getPositionAttribute())
        GLES20.glVertexAttribPointer(
            getPositionAttribute(),
            2,
            GLES20.GL_FLOAT,
            false,
            vertexDef.stride,
            0
        )
        GLES20.glEnableVertexAttribArray(getUvAttribute())
        GLES20.glVertexAttribPointer(
            getUvAttribute(),
            2,
            GLES20.GL_FLOAT,
            false,
            vertexDef.stride,
            8
        )
    }

    /**
     * Call this after drawing to undo bindVertexAttributes: it clears the buffer binding and
     * disables both attribute arrays.
     */
    override fun unbindVertexAttributes() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glDisableVertexAttribArray(getPositionAttribute())
        GLES20.glDisableVertexAttribArray(getUvAttribute())
    }
}
