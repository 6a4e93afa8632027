/*
 * Owns the shared GL resources for the heart transitions: two textures and one ConfettiProgram,
 * created in init and handed to all three renderers. draw turns the segment's time into progress
 * and forwards it, with the viewport and surface sizes, to the renderer chosen by the segment
 * index. close deletes the renderers first, then the textures and program they used.
 */
package app.effects

import android.content.Context
import android.opengl.GLES20
import app.R
import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection
import com.altarel.IMP.realtimes.gles.EglVisualSurface
import com.altarel.IMP.realtimes.gles.GlesUtils

/**
 * Picks one of three heart renderers for each transition segment by its index.
 */
class HeartsSceneRenderer(context: Context) : Renderer {

    private val renderers: MutableList<ShapeRenderer<ConfettiProgram, TexturedVertex>>
    private val program: ConfettiProgram
    private val hearthTexture: Int
    private val invertedHearthTexture: Int

    init {
        hearthTexture = GlesUtils.loadTexture(context, R.drawable.texture_white_hearth)
        invertedHearthTexture = GlesUtils.loadTexture(context, R.drawable.texture_white_hearth_inverted)
        // One program serves all three renderers, so it must outlive them and is deleted last in
        // close.
        program = ConfettiProgram()
        // List order maps segment indices to renderers by index modulo 3, e.g. index 4 uses
        // HeartOverlayRenderer.
        renderers = mutableListOf(
            HeartRenderer(
                program,
                hearthTexture,
            ), HeartOverlayRenderer(
                program,
                hearthTexture,
            ), HeartMaskRenderer(
                program,
                hearthTexture,
                invertedHearthTexture,
            )
        )
    }

    override fun draw(transitionSegment: TransitionOverlaySection, l: Long, vData: EglVisualSurface.VisualData) {
        val progress = transitionSegment.progressAt(l)

        // The segment index must be non-negative. Kotlin's % keeps the sign, so a negative index
        // gives a negative list index and the access throws.
        renderers[transitionSegment.index % renderers.size].render(
            progress,
            vData.viewportX,
            vData.viewportY,
            vData.viewportWidth,
            vData.viewportHeight,
            vData.surfaceWidth,
            vData.surfaceHeight,
        )
    }

    /**
     * Leaves the list empty, so draw must not be called after close.
     */
    override fun close() {
        renderers.forEach(ShapeRenderer<ConfettiProgram, TexturedVertex>::delete)
        renderers.clear()

        // The textures are shared by the renderers and only deleted here, since
        // ShapeRenderer.delete frees only its batch.
        GLES20.glDeleteTextures(2, intArrayOf(hearthTexture, invertedHearthTexture), 0)
        program.delete()
    }
}
