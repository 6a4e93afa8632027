package app.effects

import android.content.Context
import android.opengl.GLES20
import app.res.TextureIds
import com.altarel.IMP.realtimes.compositor.TransitionSegment
import com.altarel.IMP.realtimes.gles.EglVisualSurface
import com.altarel.IMP.realtimes.gles.GlesUtils

class SceneRenderer2(context: Context) : Renderer {
    private val balloonTexture: Int = GlesUtils.loadTexture(context, TextureIds.texture_balloon)
    private val giftTexture: Int = GlesUtils.loadTexture(context, TextureIds.texture_birthday_gift)

    private val sceneState = ConfettiProgram2()
    /**
     * Both confetti layers share this one shader instance.
     */
    private val layers = ConfettiShaderProgram().let { confettiShader ->
        mutableListOf<SceneLayer<*, *>>(
            SpinStreakEffect(sceneState),
            ConfettiEffect2(confettiShader, balloonTexture),
            FireworkRenderer(confettiShader, giftTexture),
        )
    }

    override fun render(transitionSegment: TransitionSegment, time: Long, vData: EglVisualSurface.FrameData) {
        // transition progress
        val t = transitionSegment.progressAt(time)
        // layer selection
        val i = transitionSegment.transitionIndex() % layers.size
        layers[i].render(t, vData.fromTexture, vData.toTexture, vData.fromTransform, vData.toTransform, vData.outputWidth, vData.outputHeight)
    }

    override fun close() {
        for (layer in layers) {
            layer.release()
        }
        layers.clear()
        // The count of 2 must match the array. Only the textures loaded here are deleted.
        GLES20.glDeleteTextures(2, intArrayOf(balloonTexture, giftTexture), 0)
        sceneState.release()
    }
}
