/*
 * Wraps the comic shader program and resolves its uniform and attribute locations once. It exposes
 * setters that ComicEffect calls before each draw pass. Colors arrive as packed ints and are split
 * into float channels from 0 to 1. Each vertex holds two position floats at byte offset 0 and two
 * UV floats at byte offset 8.
 */
package app.effects

import android.graphics.Color
import android.opengl.GLES20.*
import com.altarel.IMP.realtimes.gles.GlesUtils
import com.altarel.IMP.realtimes.gles.ShaderProgram

class EffectShader : ShaderProgram(ComicShaderSource.vertexShader(), ComicShaderSource.fragmentShader()), AttributeBinder {

    /**
     * The ShaderProgram constructor runs before these initializers, so program is already
     * available when the locations are looked up.
     */
    private val uMatrixLocation = GlesUtils.getUniformLocation(program, "u_Matrix")
    private val uColorLocation = GlesUtils.getUniformLocation(program, "uColor")
    private val uDotColorLocation = GlesUtils.getUniformLocation(program, "uDotColor")
    private val uTextureUnitLocation = GlesUtils.getUniformLocation(program, "uTextureUnit")
    val confettiPositionLocation: Int = GlesUtils.getAttribLocation(program, "aConfettiPosition")
    val uvLocation: Int = GlesUtils.getAttribLocation(program, "aUV")

    fun setDotColor(color: Int) {
        setUniformColor(uDotColorLocation, color)
    }

    /**
     * The texture is bound on the currently active texture unit, while the sampler is told to read
     * unit 0. The two match only while unit 0 is the active unit.
     */
    fun bindTexture(textureId: Int) {
        glBindTexture(GL_TEXTURE_2D, textureId)
        // Tell the texture uniform sampler to use texture unit 0.
        glUniform1i(uTextureUnitLocation, 0)
    }

    fun setColor(color: Int) {
        setUniformColor(uColorLocation, color)
    }

    private fun setUniformColor(location: Int, color: Int) {
        // For example, Color.WHITE becomes (1, 1, 1, 1) and Color.TRANSPARENT becomes (0, 0, 0,
        // 0).
        glUniform4f(location,
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                Color.alpha(color) / 255f)
    }

    fun setMatrix(matrix: FloatArray) {
        glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0)
    }

    /**
     * vertexDef.stride is passed to glVertexAttribPointer, which reads it in bytes. The UV offset
     * of 8 skips the two 4-byte position floats.
     */
    override fun bindVertexAttributes(vertexDef: VertexDef, vertexBufferId: Int) {
        val stride = vertexDef.stride

        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId)

        glEnableVertexAttribArray(confettiPositionLocation)
        glVertexAttribPointer(confettiPositionLocation, 2, GL_FLOAT, false, stride, 0)

        glEnableVertexAttribArray(uvLocation)
        glVertexAttribPointer(uvLocation, 2, GL_FLOAT, false, stride, 8)
    }

    override fun unbindVertexAttributes() {
        glBindBuffer(GL_ARRAY_BUFFER, 0)
        glDisableVertexAttribArray(confettiPositionLocation)
        glDisableVertexAttribArray(uvLocation)
    }
}
