/*
 * A GLSurfaceView.Renderer. onSurfaceCreated turns on blending, builds the program and a
 * full-screen quad, loads every picture as a texture, and picks the pack for the track's
 * transition; onSurfaceChanged records the viewport. Each onDrawFrame draws the current picture
 * fitted to the viewport, then the pack over it if the time falls in an overlay window. Time runs
 * from surface creation and wraps after the last picture. All of this, close included, must run on
 * the GL thread after onSurfaceCreated, because program and quad are set only there.
 */
package com.altarel.IMP.realtimes.gles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.SystemClock
import app.effects.CelebrationSceneRenderer
import app.effects.TexturedVertex
import app.effects.ConfettiProgram
import app.effects.FrameEffectRenderer
import app.effects.HeartsSceneRenderer
import app.effects.MeshBuilder
import app.effects.QuadMesh
import app.effects.Renderer
import app.effects.TextureEffectRenderer
import app.effects.TransitionRenderer
import app.effects.VertexBatch
import com.altarel.IMP.realtimes.RealTimesTransition
import com.altarel.IMP.realtimes.compositor.CompositionTrack
import com.altarel.IMP.realtimes.compositor.CompositionTrackSection
import com.altarel.IMP.realtimes.compositor.OverlayTransitionsTrack
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max

/**
 * Plays a montage on a GL surface: each picture (a URI) for PICTURE_MS in turn, over and over,
 * and in every window OverlayTransitionsTrack plans at the cuts, the transition's pack on top.
 */
class EglVisualSurface(
    private val context: Context,
    private val pictures: List<String>,
    transition: RealTimesTransition,
) : GLSurfaceView.Renderer {

    /**
     * Where a pack draws: the viewport in pixels and the surface size.
     */
    class VisualData(
        val viewportX: Int,
        val viewportY: Int,
        val viewportWidth: Int,
        val viewportHeight: Int,
        val surfaceWidth: Float,
        val surfaceHeight: Float,
    )

    /**
     * Picture i spans i*PICTURE_MS to (i+1)*PICTURE_MS, all with the same transition, so three
     * pictures cover 0 to 12000 ms. OverlayTransitionsTrack derives the overlay windows from this.
     */
    private val track = OverlayTransitionsTrack.fromComposition(CompositionTrack(pictures.indices.map {
        CompositionTrackSection(transition, it * PICTURE_MS, (it + 1) * PICTURE_MS)
    }))

    private lateinit var program: ConfettiProgram
    /**
     * Null before the surface is created and again after close; close relies on this to know
     * whether there is anything to free.
     */
    private var pack: Renderer? = null
    private lateinit var quad: VertexBatch<TexturedVertex>
    private val pictureMatrix = FloatArray(16)
    /**
     * The texture id for each picture index, and in aspects its width-to-height ratio, both filled
     * in onSurfaceCreated.
     */
    private var textures = IntArray(0)
    private var aspects = FloatArray(0)
    /**
     * Starts at 1×1 until onSurfaceChanged gives the real size, so the fit never divides by zero.
     */
    private var visualData = VisualData(0, 0, 1, 1, 1f, 1f)
    /**
     * The uptime at surface creation, which is the timeline's zero.
     */
    private var startMs = 0L

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Alpha blending lets the translucent parts of the pack show the picture beneath.
        glEnable(GL_BLEND)
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        program = ConfettiProgram()
        quad = MeshBuilder(TexturedVertex()).addShape(QuadMesh(-1f, -1f, 2f, 2f, 0f)).build()
        // aspects must be sized before textures are loaded, because loadPicture writes into it.
        aspects = FloatArray(pictures.size)
        textures = IntArray(pictures.size) { loadPicture(it) }
        // BLEND and PARTICLES both fall through to the plain TransitionRenderer.
        pack = when (track.transition) {
            RealTimesTransition.HEARTS -> HeartsSceneRenderer(context)
            RealTimesTransition.CELEBRATION -> CelebrationSceneRenderer(context)
            RealTimesTransition.FILM -> FrameEffectRenderer(context)
            RealTimesTransition.COMIC -> TextureEffectRenderer(context)
            else -> TransitionRenderer()
        }
        // Set last, so time spent loading does not eat into the first picture's span.
        startMs = SystemClock.uptimeMillis()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        visualData = VisualData(0, 0, width, height, width.toFloat(), height.toFloat())
    }

    override fun onDrawFrame(gl: GL10?) {
        glViewport(0, 0, visualData.viewportWidth, visualData.viewportHeight)
        // With no pictures only the clear runs, which also keeps the modulo below from dividing by
        // zero.
        glClear(GL_COLOR_BUFFER_BIT)
        if (pictures.isEmpty()) {
            return
        }
        // For example, with 3 pictures and 13500 ms elapsed, ms is 13500 % 12000 = 1500.
        val ms = (SystemClock.uptimeMillis() - startMs) % (pictures.size * PICTURE_MS)

        program.use()
        program.bindVertexAttributes(quad.vertexDef, quad.bufferId)
        // Continuing the example, 1500 / 4000 = 0, the first picture.
        val picture = (ms / PICTURE_MS).toInt()
        // Fitted whole into the surface, keeping its aspect.
        val fit = aspects[picture] * visualData.viewportHeight / visualData.viewportWidth
        Matrix.setIdentityM(pictureMatrix, 0)
        // fit is the picture's aspect over the viewport's. Above 1, x stays at 1 and y shrinks to
        // 1/fit; below 1, x shrinks to fit. For example, a 2:1 picture on a 1000×1000 viewport
        // gives fit 2 and scale (1, 0.5).
        Matrix.scaleM(pictureMatrix, 0, fit.coerceAtMost(1f), (1f / fit).coerceAtMost(1f), 1f)
        program.setMatrix(pictureMatrix)
        program.setColor(Color.WHITE)
        program.bindTexture(textures[picture])
        quad.runAll()
        program.unbindVertexAttributes()

        // Outside every overlay window, the frame ends with the picture alone.
        val window = track.sectionAt(ms) ?: return
        // The pack gets the window, the wrapped time and the viewport.
        pack?.draw(window, ms, visualData)
    }

    /**
     * Frees the pack, the pictures and the program; on the GL thread, before its context goes.
     * Until the surface is created again there is nothing to free.
     */
    fun close() {
        // pack is read and set to null first, so a second close returns at once.
        val pack = pack ?: return
        this.pack = null
        pack.close()
        quad.delete()
        // Any 0 id, left by a picture that failed to decode, is ignored by GL.
        glDeleteTextures(textures.size, textures, 0)
        program.delete()
    }

    /**
     * Decodes the i-th picture into a square TEXTURE_SIZE texture (mipmaps need a power of two)
     * and notes its aspect.
     */
    private fun loadPicture(i: Int): Int {
        val uri = Uri.parse(pictures[i])
        val options = BitmapFactory.Options()
        // The first pass reads only the bounds, learning the size without decoding the pixels.
        options.inJustDecodeBounds = true
        context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
        aspects[i] = options.outWidth.toFloat() / options.outHeight
        // For example, 4000×3000 gives 4000/1024 = 3; integer division keeps the decoded size at
        // or above TEXTURE_SIZE before the final scaling.
        options.inSampleSize = max(1, max(options.outWidth, options.outHeight) / TEXTURE_SIZE)
        options.inJustDecodeBounds = false
        // A picture that fails to decode gets texture 0 and is not uploaded.
        val bitmap = context.contentResolver.openInputStream(uri)
            .use { BitmapFactory.decodeStream(it, null, options) } ?: return 0
        // The picture is stretched to a square regardless of its shape; onDrawFrame restores the
        // shape from aspects.
        return GlesUtils.loadTexture(Bitmap.createScaledBitmap(bitmap, TEXTURE_SIZE, TEXTURE_SIZE, true))
    }

    companion object {
        /**
         * The time each picture is shown, which also sets the composition's spans.
         */
        const val PICTURE_MS = 4000
        private const val TEXTURE_SIZE = 1024
    }
}
