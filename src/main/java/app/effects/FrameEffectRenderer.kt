/*
 * Draws one of three overlay effects for each transition segment, chosen by the segment index. The
 * constructor loads two textures and two shader state objects, and the effects share them:
 * filmState goes to the first and third effects, and frameTexture to the second and third. draw
 * turns the time into progress and passes it on with the viewport and surface sizes. close frees
 * the effects, then the textures, then the state objects.
 */
package app.effects

import android.content.Context
import android.opengl.GLES20
import app.R
import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection
import com.altarel.IMP.realtimes.gles.EglVisualSurface
import com.altarel.IMP.realtimes.gles.GlesUtils

class FrameEffectRenderer(context: Context) : Renderer {
    private val frameTexture = GlesUtils.loadTexture(context, R.drawable.texture_frame_rectangle)
    private val damagedFilmTexture = GlesUtils.loadTexture(context, R.drawable.texture_damaged_film)

    private val filmState = VignetteProgram()
    private val frameState = FrameBorderShader()

    private val effects = mutableListOf<ShapeRenderer<*, out VertexDef>>(
        DamagedFilmRenderer(filmState, damagedFilmTexture),
        BalloonLayer(frameState, frameTexture),
        VignetteEffect(filmState, frameTexture)
    )

    override fun draw(transitionSegment: TransitionOverlaySection, time: Long, vData: EglVisualSurface.VisualData) {
        val progress: Float = transitionSegment.progressAt(time)

        // Cycles through the list, so index 4 with three effects picks effects[1]. close empties
        // the list, and after that this modulo divides by zero, so draw must not run after close.
        val effect = effects[transitionSegment.index % effects.size]
        effect.render(
            progress,
            vData.viewportX,
            vData.viewportY,
            vData.viewportWidth,
            vData.viewportHeight,
            vData.surfaceWidth,
            vData.surfaceHeight
        )
    }


    override fun close() {
        effects.forEach { it.delete() }
        effects.clear()
        GLES20.glDeleteTextures(2, intArrayOf(frameTexture, damagedFilmTexture), 0)
        // The state objects are shared by several effects, so they are deleted here, after every
        // effect holding them.
        frameState.delete()
        filmState.delete()
    }

}
