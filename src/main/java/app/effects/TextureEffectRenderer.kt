/*
 * Draws one of three texture-based overlay effects for each transition segment. The constructor
 * creates six textures and one EffectShader, and all three effects share them. draw picks an
 * effect by the segment index modulo 3 and renders it with the segment's progress and the viewport
 * and surface sizes. close deletes the effects, then the textures, then the shader state.
 */
package app.effects

import android.content.Context
import android.opengl.GLES20
import app.R
import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection
import com.altarel.IMP.realtimes.gles.EglVisualSurface
import com.altarel.IMP.realtimes.gles.GlesUtils

class TextureEffectRenderer(context: Context) : Renderer {
    private val dotsTexture = GlesUtils.loadTexture(context, R.drawable.texture_dots)
    private val dotsTexture1 = GlesUtils.loadTexture(context, R.drawable.texture_dots_1)
    private val transparentTexture = GlesUtils.loadTexture(context, R.drawable.texture_transparent)
    private val starTexture = GlesUtils.loadTexture(context, R.drawable.texture_comic_star)
    private val wowTextTexture = GlesUtils.loadTexture(context, R.drawable.texture_text_wow)
    private val bubbleTextTexture = GlesUtils.loadTexture(context, R.drawable.texture_bubble_text)

    private val sharedState = EffectShader()

    /**
     * All three effects receive transparentTexture and sharedState, and the first and third also
     * receive starTexture, so these are released once in close.
     */
    private val effects = mutableListOf(
        ComicRenderer(sharedState, dotsTexture, transparentTexture, starTexture),
        CloudLayer(
            sharedState,
            dotsTexture1,
            transparentTexture,
            wowTextTexture,
            bubbleTextTexture
        ),
        ComicEffect(sharedState, transparentTexture, starTexture)
    )

    override fun draw(transitionSegment: TransitionOverlaySection, time: Long, vData: EglVisualSurface.VisualData) {
        val progress: Float = transitionSegment.progressAt(time)

        // Index 5 picks effects[2]. Once close empties the list, this modulo throws
        // ArithmeticException, so draw may only run between construction and close.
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
        // The count 6 must match the array length, so adding a texture means updating both.
        GLES20.glDeleteTextures(
            6,
            intArrayOf(
                dotsTexture,
                dotsTexture1,
                transparentTexture,
                starTexture,
                wowTextTexture,
                bubbleTextTexture
            ),
            0
        )
        sharedState.delete()
    }
}
