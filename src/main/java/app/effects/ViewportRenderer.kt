package app.effects

import android.opengl.GLES20.*
import com.altarel.IMP.realtimes.gles.GlesProgram
import kotlin.math.roundToInt

abstract class ViewportRenderer<T : GlesProgram>(protected val shaderProgram: T) {

	protected val matrix = FloatArray(16)

	/**
	 * Set up the viewport and its aspect matrix, call render commands.
	 *
	 * @param viewportX left edge of the viewport in pixels; when positive, the width is fitted to 16:9
	 * @param viewportY bottom edge of the viewport in pixels
	 * @param viewportWidth width of the viewport in pixels
	 * @param viewportHeight height of the viewport in pixels
	 * @param scaleX horizontal scaling
	 * @param scaleY vertical scaling
	 */
	fun render(
        animationTime: Float,

		viewportX: Int, viewportY: Int,
		viewportWidth: Int, viewportHeight: Int,

		scaleX: Float, scaleY: Float
	) {
		shaderProgram.use()

		val portraitRatio = 9f / 16f

		var drawableX = viewportX

		var drawableWidth = viewportWidth
		val drawableHeight = viewportHeight
		// Example: a 1000x400 viewport at scale 1 has aspect 2.5, more than 16:9 plus 0.05. The
		// width becomes round(400 * 16 / 9) = 711 and x becomes round(144.5) = 145.
		if (drawableX > 0) {
			val scaledWidth = scaleX * viewportWidth
			val contentAspectRatio = scaledWidth / (scaleY * viewportHeight)
			if (contentAspectRatio - 1f / portraitRatio > 0.05f) {
				drawableWidth = (drawableHeight * 16f / 9f).roundToInt()
				val inset = (scaledWidth - drawableWidth) / 2
				drawableX = inset.roundToInt()
			} else {
				drawableWidth = scaledWidth.roundToInt()
				drawableX = 0
			}
		}

		// Height is never scaled, so only the width follows scaleX.
		val ratio = drawableWidth / drawableHeight.toFloat()
		glViewport(drawableX, viewportY, drawableWidth, drawableHeight)

		Easing.applyAspectMatrix(matrix, ratio)
		// Subclasses rely on this order: prepare, then draw, then finish.
		prepare()
        draw(animationTime)
		finish()
	}

	abstract fun prepare()

	abstract fun draw(time : Float)

	abstract fun finish()
}
