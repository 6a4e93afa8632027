/*
 * Renders a celebration transition by giving each transition section one of three effect layers,
 * taken in turn by the section's index. It owns the GL resources those layers use: two textures, a
 * solid-color program and the shared confetti shader, all released in close.
 */
package app.effects

import android.content.Context
import android.opengl.GLES20
import app.R
import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection
import com.altarel.IMP.realtimes.gles.EglVisualSurface
import com.altarel.IMP.realtimes.gles.GlesUtils

class CelebrationSceneRenderer(context: Context) : Renderer {
    private val balloonTexture: Int = GlesUtils.loadTexture(context, R.drawable.texture_balloon)
    private val giftTexture: Int = GlesUtils.loadTexture(context, R.drawable.texture_birthday_gift)

    /**
     * The program the spin-streak layer draws with.
     */
    private val sceneState = SolidColorProgram()
    /**
     * The balloons and the gifts share this one shader instance, deleted once in close.
     */
    private val confettiShader = ConfettiShaderProgram()
    private val layers = mutableListOf<ShapeRenderer<*, *>>(
        SpinStreakEffect(sceneState),
        RisingBalloonsEffect(confettiShader, balloonTexture),
        FireworkRenderer(confettiShader, giftTexture),
    )

    override fun draw(transitionSegment: TransitionOverlaySection, time: Long, vData: EglVisualSurface.VisualData) {
        // transition progress
        val t = transitionSegment.progressAt(time)
        // layer selection
        val i = transitionSegment.index % layers.size
        // For example, section index 4 with three layers picks 4 % 3 = 1, the balloons layer.
        layers[i].render(t, vData.viewportX, vData.viewportY, vData.viewportWidth, vData.viewportHeight, vData.surfaceWidth, vData.surfaceHeight)
    }

    override fun close() {
        for (layer in layers) {
            layer.delete()
        }
        // After clear the layer count is zero, so draw must not run after close, or the modulo
        // throws ArithmeticException.
        layers.clear()
        // The count of 2 must match the array. Only the textures loaded here are deleted.
        GLES20.glDeleteTextures(2, intArrayOf(balloonTexture, giftTexture), 0)
        sceneState.delete()
        confettiShader.delete()
    }
}
