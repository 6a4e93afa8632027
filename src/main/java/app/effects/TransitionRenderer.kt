/*
 * Draws a transition overlay with one of three renderers that share a single SolidColorProgram.
 * Each draw passes the segment's progress and the viewport and surface sizes. close deletes every
 * renderer, empties the list, then deletes the shared program.
 */
package app.effects

import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection
import com.altarel.IMP.realtimes.gles.EglVisualSurface

class TransitionRenderer : Renderer {
    private val renderState = SolidColorProgram()
    private val particleRenderer: MutableList<ShapeRenderer<SolidColorProgram, PositionVertex>> = mutableListOf(
            SnowRenderer(renderState),
            BurstRenderer(renderState),
            ScaleGridEffect(renderState))

    override fun draw(transitionSegment: TransitionOverlaySection, time: Long, vData: EglVisualSurface.VisualData) {
        val transitionPositionSeconds = transitionSegment.progressAt(time)
        // The segment index picks the renderer modulo the list size. For example, index 4 picks
        // BurstRenderer.
        particleRenderer[transitionSegment.index % particleRenderer.size]
                .render(transitionPositionSeconds,
                        vData.viewportX, vData.viewportY, vData.viewportWidth, vData.viewportHeight, vData.surfaceWidth, vData.surfaceHeight)
    }

    /**
     * The renderers are deleted before the program they share. After the clear, the list is empty,
     * so a later draw would take a modulo by zero and throw.
     */
    override fun close() {
        particleRenderer.forEach { shader -> shader.delete() }
        particleRenderer.clear()
        renderState.delete()
    }
}
