/*
 * Wraps a shader program and looks up its uniform and attribute locations once, at construction.
 * Its methods then set the color, texture and matrix uniforms and bind interleaved vertex data:
 * two position floats followed by two UV floats.
 */
package app.effects

import android.graphics.Color
import android.opengl.GLES20.*
import com.altarel.IMP.realtimes.gles.GlesUtils
import com.altarel.IMP.realtimes.gles.ShaderProgram

class ConfettiProgram : ShaderProgram(
	ConfettiShaders.vertexShader(), ConfettiShaders.fragmentShader()
), AttributeBinder {
	private val uMatrixLocation: Int
	private val colorLocation: Int
	private val textureUnitLocation: Int
	private val positionLocation: Int
	private val uvLocation: Int

	init {
		uMatrixLocation = GlesUtils.getUniformLocation(program, "u_Matrix")
		colorLocation = GlesUtils.getUniformLocation(program, "uColor")
		textureUnitLocation = GlesUtils.getUniformLocation(program, "uTextureUnit")

		positionLocation = GlesUtils.getAttribLocation(program, "aConfettiPosition")
		uvLocation = GlesUtils.getAttribLocation(program, "aUV")
	}

	/**
	 * Divides each channel by 255 to get the 0..1 range; for example, alpha 0x80 becomes about
	 * 0.502.
	 */
	fun setColor(color: Int) {
		glUniform4f(
			colorLocation,
			Color.red(color) / 255f,
			Color.green(color) / 255f,
			Color.blue(color) / 255f,
			Color.alpha(color) / 255f
		)
	}

	/**
	 * Binds the texture on whichever texture unit is active but points the sampler at unit 0.
	 */
	fun bindTexture(textureId: Int) {
		glBindTexture(GL_TEXTURE_2D, textureId)
		glUniform1i(textureUnitLocation, 0)
	}

	fun setMatrix(matrix: FloatArray?) {
		glUniformMatrix4fv(
			uMatrixLocation, 1, false, matrix, 0
		)
	}

	/**
	 * vertexDef.stride goes straight to glVertexAttribPointer, so it is read as a byte count.
	 */
	override fun bindVertexAttributes(
		vertexDef: VertexDef, buffer: Int
	) {
		glBindBuffer(GL_ARRAY_BUFFER, buffer)
		glEnableVertexAttribArray(positionLocation)
		glVertexAttribPointer(
			positionLocation,
			2,
			GL_FLOAT,
			false,
			vertexDef.stride,
			0
		)

		// UV follows the two position floats (8 bytes)
		glEnableVertexAttribArray(uvLocation)
		glVertexAttribPointer(
			uvLocation,
			2,
			GL_FLOAT,
			false,
			vertexDef.stride,
			8
		)
	}

	override fun unbindVertexAttributes() {
		glBindBuffer(GL_ARRAY_BUFFER, 0)
		glDisableVertexAttribArray(positionLocation)
		glDisableVertexAttribArray(uvLocation)
	}
}
