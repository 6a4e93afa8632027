/*
 * Implemented by HeartsSceneRenderer. draw renders one frame of a segment, and close frees the
 * pack's GL objects.
 */
package app.effects

import com.altarel.IMP.realtimes.compositor.TransitionOverlaySection
import com.altarel.IMP.realtimes.gles.EglVisualSurface

/**
 * A transition pack: draws its effect for the segment at the given time, on the GL thread.
 */
interface Renderer {

    fun draw(transitionSegment: TransitionOverlaySection, time: Long, vData: EglVisualSurface.VisualData)

    fun close()
}
