/*
 * Draws a comic-style scene over one mesh batch: five outlined, colored drops that slide in and
 * out, a tilted banner with a shadow and a text layer, and circular clouds that grow, drift and
 * shrink. Drops, the banner and clouds each turn a time value into a matrix. They do this by
 * copying the layer's viewport matrix into a buffer they own, then appending transforms from
 * interpolated waypoints or from their own fade curves. On each draw, the code sets texture, dot
 * color and color on the EffectShader before each setMatrix call and instruction run. The order of
 * those calls decides which layer covers which.
 */
package app.effects

import android.graphics.Color
import android.graphics.PointF
import android.opengl.Matrix

class CloudLayer(
    comicShader: EffectShader,
    private val textureId: Int,
    private val bgTexture: Int,
    private val textTexture: Int,
    private val bubbleTexture: Int,
) : ShapeRenderer<EffectShader, TexturedVertex>(comicShader) {

    class Drop(
        index: Int,
        width: Float,
        height: Float,
        val color: Int,
        private val animation: List<Waypoint>
    ) {
        /**
         * All three getters share this buffer, so each returned matrix is only valid until the
         * next getter call on this drop.
         */
        private val dropMatrix = FloatArray(16)
        /**
         * These are half sizes, because instruction 0 spans 2 units on each axis per its
         * arguments. For drop 0 (0.65 x 1.125) this gives (0.325, 0.5625).
         */
        private val innerBox: PointF = PointF(width / 2f, height / 2f)
        private val outerBox: PointF
        private val dropBox: PointF

        init {
            val outlineWidth = 0.05f
            // The outer and drop boxes shrink the half size by 0.025 and 0.03, so for drop 0 they
            // are (0.3, 0.5375) and (0.295, 0.5325). Drawn in the order inner, outer, drop, this
            // leaves a 0.025 white rim and then a 0.005 black rim on each side.
            outerBox = PointF((width - outlineWidth) / 2f, (height - outlineWidth) / 2f)
            dropBox = PointF((width - outlineWidth - 0.01f) / 2f, (height - outlineWidth - 0.01f) / 2f)
        }

        fun getOuterMatrix(matrixViewport: FloatArray, time: Float): FloatArray = computeMatrix(matrixViewport, time, outerBox)

        fun getInnerMatrix(matrixViewport: FloatArray, time: Float): FloatArray = computeMatrix(matrixViewport, time, innerBox)

        fun getDropMatrix(matrixViewport: FloatArray, time: Float): FloatArray = computeMatrix(matrixViewport, time, dropBox)

        private fun computeMatrix(baseMatrix: FloatArray, time: Float, scale: PointF): FloatArray {
            baseMatrix.copyInto(destination = dropMatrix, endIndex = dropMatrix.size)
            val waypoint = Easing.interpolateWaypoints(animation, time, Smoothing(true))
            // The rotation is appended before the translation. Under right multiplication, this
            // turns the drop about the viewport origin, not about its own center.
            if (waypoint.rotation != 0f) {
                Matrix.rotateM(dropMatrix, 0, waypoint.rotation, 0f, 0f, 1f)
            }
            Matrix.translateM(dropMatrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            Matrix.scaleM(dropMatrix, 0, scale.x, scale.y, 1f)
            return dropMatrix
        }
    }

    class Banner(
        index: Int,
        startTime: Float,
        textureIndex: Int,
        private val animation: List<Waypoint>
    ) {
        private val bannerMatrix = FloatArray(16)

        /**
         * Built the same way as a drop's matrix, but scaled by the waypoint's own scale; every
         * call rewrites the one bannerMatrix array.
         */
        fun getBannerMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            matrixViewport.copyInto(destination = bannerMatrix, endIndex = bannerMatrix.size)
            val waypoint = Easing.interpolateWaypoints(animation, time, Smoothing(true))
            if (waypoint.rotation != 0f) {
                Matrix.rotateM(bannerMatrix, 0, waypoint.rotation, 0f, 0f, 1f)
            }
            Matrix.translateM(bannerMatrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            Matrix.scaleM(bannerMatrix, 0, waypoint.scale.x, waypoint.scale.y, 1f)
            return bannerMatrix
        }
    }

    class Cloud(
        private val cloudStartWaypoint: Waypoint,
        private val cloudEndWaypoint: Waypoint,
        private val scale: Float,
        private val offsetStart: PointF,
        private val offsetEnd: PointF,
        private val fadeStart: Float,
    ) {
        private val cloudMatrix = FloatArray(16)
        private val fadeInTime = 0.25f
        private val fadeEnd = 1f

        /**
         * The time span is inclusive. Outside it, getCloudMatrix would produce fractions below 0
         * or above 1.
         */
        fun isVisible(time: Float) = time >= cloudStartWaypoint.time && time <= cloudEndWaypoint.time

        fun getCloudMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            // Maps time onto 0..1 across the cloud's span. With the 0.2 to 0.8 span used here,
            // t=0.35 gives 0.25 and t=0.5 gives 0.5. The two waypoint times must differ, or this
            // divides by zero.
            val timeFraction = (time - cloudStartWaypoint.time) / (cloudEndWaypoint.time - cloudStartWaypoint.time)
            return placeCloud(matrixViewport, timeFraction, scaleAt(timeFraction))
        }

        fun getShadowMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            val timeFraction = (time - cloudStartWaypoint.time) / (cloudEndWaypoint.time - cloudStartWaypoint.time)
            // The shadow uses the same position with 0.02 added to the scale, so it extends just
            // past the white cloud drawn over it.
            return placeCloud(matrixViewport, timeFraction, scaleAt(timeFraction) + 0.02f)
        }

        private fun placeCloud(baseMatrix: FloatArray, timeFraction: Float, scale: Float): FloatArray {
            baseMatrix.copyInto(destination = cloudMatrix, endIndex = cloudMatrix.size)
            val basePosition = Easing.lerpPoint(timeFraction, cloudStartWaypoint.position, cloudEndWaypoint.position, true)
            val offset: PointF
            // After fadeStart, the offset moves from offsetStart to offsetEnd. Before fadeStart,
            // it grows from zero to offsetStart over the first 0.25 of the span. The branches meet
            // at fadeStart only if fadeStart is at least 0.25 (every cloud here has 0.52 or more)
            // and lerpPoint returns its start at 0.
            if (timeFraction > fadeStart) {
                val outTime = (timeFraction - fadeStart) / (fadeEnd - fadeStart)
                offset = Easing.lerpPoint(outTime.coerceIn(0f, 1f), offsetStart, offsetEnd, false)
                Matrix.translateM(cloudMatrix, 0, basePosition.x + offset.x, basePosition.y + offset.y, 0f)
            } else {
                val inTransition = (timeFraction / fadeInTime).coerceIn(0f, 1f)
                offset = PointF(basePosition.x + offsetStart.x * inTransition, basePosition.y + offsetStart.y * inTransition)
                Matrix.translateM(cloudMatrix, 0, basePosition.x + offsetStart.x * inTransition, basePosition.y + offsetStart.y * inTransition, 1f)
            }
            Matrix.scaleM(cloudMatrix, 0, scale, scale, 1f)
            return cloudMatrix
        }

        private fun scaleAt(timeFraction: Float): Float {
            // Scale ramps up over the first 0.25 of the span, then falls to zero from fadeStart to
            // the end. For scale 0.5 and fadeStart 0.65: fraction 0.1 gives 0.2, 0.5 gives 0.5,
            // 0.825 gives 0.25 and 1 gives 0.
            if (timeFraction > fadeStart) {
                val outTransition = ((timeFraction - fadeStart) / (fadeEnd - fadeStart)).coerceIn(0f, 1f)
                return scale * (1f - outTransition)
            } else {
                val inTransition = (timeFraction / fadeInTime).coerceIn(0f, 1f)
                return scale * inTransition
            }
        }
    }

    private val drawable: VertexBatch<TexturedVertex>
    override val batch get() = drawable
    private val drops: List<Drop>
    private val banner: Banner
    private val clouds: List<Cloud>

    init {
        val builder = MeshBuilder(TexturedVertex())
        // Draw refers to these three shapes as instructions 0, 1 and 2, in the order added. They
        // are a 2-unit quad for the drops, a 0.4-unit quad for the banner, and a 32-segment circle
        // of radius 0.3 for the clouds.
        builder.addShape(QuadMesh(-1f, -1f, 2f, 2f, 0f, 0f, 1f))
        builder.addShape(QuadMesh(-0.2f, -0.2f, 0.4f, 0.4f, 0f, 0f, 1f))
        builder.addShape(TexturedShape(CircleShape(PointF(0f, 0f), 0.3f, 32)))

        drawable = builder.build()

        // Drop 0 moves in y from -1.125 to 0 by time 0.35, holds until 0.65, then continues to
        // 1.125. Drop 1 does the same in x, from 1.675 to 0.325 and back. Drops 2 to 4 start
        // moving at 0.2, 0.25 and 0.3 and return later.
        drops = listOf(
            Drop(0, 0.65f, 1.125f, Color.rgb(34, 153, 255), arrayListOf(
                Waypoint(0f,    PointF(-0.675f, -1.125f), 1f, 0f),
                Waypoint(0.35f, PointF(-0.675f, 0f), 1f, 0f),
                Waypoint(0.65f, PointF(-0.675f, 0f), 1f, 0f),
                Waypoint(1f,    PointF(-0.675f, 1.125f), 1f, 0f),
            )),
            Drop(1, 1.35f, 1f, Color.rgb(255, 102, 34), arrayListOf(
                Waypoint(0f,    PointF(1.675f, 0.5f), 1f, 0f),
                Waypoint(0.35f, PointF(0.325f, 0.5f), 1f, 0f),
                Waypoint(0.65f, PointF(0.325f, 0.5f), 1f, 0f),
                Waypoint(1f,    PointF(1.675f, 0.5f), 1f, 0f),
            )),
            Drop(2, 0.45f, 0.5625f, Color.rgb(255, 255, 17), arrayListOf(
                Waypoint(0f,    PointF(-0.125f, -0.84375f), 1f, 0f),
                Waypoint(0.2f,  PointF(-0.125f, -0.84375f), 1f, 0f),
                Waypoint(0.34f, PointF(-0.125f, -0.28125f), 1f, 0f),
                Waypoint(0.6f,  PointF(-0.125f, -0.28125f), 1f, 0f),
                Waypoint(0.8f,  PointF(-0.125f, -0.84375f), 1f, 0f),
                Waypoint(1f,    PointF(-0.125f, -0.84375f), 1f, 0f),
            )),
            Drop(3, 0.45f, 0.5625f, Color.rgb(255, 255, 17), arrayListOf(
                Waypoint(0f,    PointF(0.325f, -0.84375f), 1f, 0f),
                Waypoint(0.25f, PointF(0.325f, -0.84375f), 1f, 0f),
                Waypoint(0.37f, PointF(0.325f, -0.28125f), 1f, 0f),
                Waypoint(0.65f, PointF(0.325f, -0.28125f), 1f, 0f),
                Waypoint(0.85f, PointF(0.325f, -0.84375f), 1f, 0f),
                Waypoint(1f,    PointF(0.325f, -0.84375f), 1f, 0f),
            )),
            Drop(4, 0.45f, 0.5625f, Color.rgb(255, 255, 17), arrayListOf(
                Waypoint(0f,    PointF(0.775f, -0.84375f), 1f, 0f),
                Waypoint(0.3f,  PointF(0.775f, -0.84375f), 1f, 0f),
                Waypoint(0.4f,  PointF(0.775f, -0.28125f), 1f, 0f),
                Waypoint(0.7f,  PointF(0.775f, -0.28125f), 1f, 0f),
                Waypoint(0.9f,  PointF(0.775f, -0.84375f), 1f, 0f),
                Waypoint(1f,    PointF(0.775f, -0.84375f), 1f, 0f),
            )),
        )

        // The banner keeps one position. Its third waypoint value goes 0, 1, 0 and its fourth goes
        // 30, 10, 30, peaking at time 0.5.
        banner = Banner(0, 0f, -1, arrayListOf(
            Waypoint(0f,   PointF(-0.35f, 0.25f), 0f, 30f),
            Waypoint(0.5f, PointF(-0.35f, 0.25f), 1f, 10f),
            Waypoint(1f,   PointF(-0.35f, 0.25f), 0f, 30f),
        ))

        val bottomLeft = PointF(-0.5f, -0.3f)
        val topRight = PointF(0.5f, 0.3f)

        val waypoints = listOf(
            Waypoint(0f,   bottomLeft, 0f, 0f),
            Waypoint(0.2f, bottomLeft, 0f, 0f),
            Waypoint(0.8f, topRight, 0f, 0f),
            Waypoint(1f,   topRight, 0f, 0f),
        )

        // All clouds share one start and end, so every cloud is visible from 0.2 to 0.8 and
        // travels from bottomLeft to topRight.
        val cloudStart = Waypoint(0.2f, bottomLeft, 0f, 0f)
        val cloudEnd = Waypoint(0.8f, topRight, 0f, 0f)

        // Arguments follow createCloud's order, so the third value is fadeStart and the last is
        // scale. For example, the first cloud starts fading at fraction 0.65 and has scale 0.5.
        clouds = listOf(
            createCloud(cloudStart, cloudEnd, 0.65f, PointF(0f, 0f), PointF(0.05f, 0.2f), 0.5f),
            createCloud(cloudStart, cloudEnd, 0.52f, PointF(-0.13f, -0.1f), PointF(-0.3f, -0.34f), 0.2f),
            createCloud(cloudStart, cloudEnd, 0.65f, PointF(-0.1f, 0f), PointF(-0.12f, -0.05f), 0.43f),
            createCloud(cloudStart, cloudEnd, 0.7f, PointF(-0.13f, 0.1f), PointF(0.08f, 0.05f), 0.29f),
            createCloud(cloudStart, cloudEnd, 0.72f, PointF(0.13f, 0.1f), PointF(0.2f, 0.04f), 0.29f),
        )
    }

    /**
     * The parameters are reordered: fadeStart comes third and scale last, unlike in Cloud's
     * constructor.
     */
    private fun createCloud(cloudStart: Waypoint, cloudEnd: Waypoint, fadeStart: Float, offsetStart: PointF, offsetEnd: PointF, scale: Float): Cloud {
        return Cloud(
            cloudStartWaypoint = cloudStart,
            cloudEndWaypoint = cloudEnd,
            scale = scale,
            offsetStart = offsetStart,
            offsetEnd = offsetEnd,
            fadeStart = fadeStart
        )
    }

    override fun draw(time: Float) {
        // Each drop is three layered quads: a white inner box, a black outer box, then the colored
        // drop on textureId. Each getter overwrites the same drop buffer, so setMatrix runs before
        // the next getter.
        for (drop in drops) {
            shaderProgram.bindTexture(bgTexture)
            shaderProgram.setDotColor(0xFFFFFFFF.toInt())
            shaderProgram.setColor(0xFFFFFFFF.toInt())
            shaderProgram.setMatrix(drop.getInnerMatrix(matrix, time))
            drawable.runInstruction(0)

            shaderProgram.setDotColor(0xFF000000.toInt())
            shaderProgram.setColor(0xFF000000.toInt())
            shaderProgram.setMatrix(drop.getOuterMatrix(matrix, time))
            drawable.runInstruction(0)

            shaderProgram.bindTexture(textureId)
            shaderProgram.setDotColor(0xFF000000.toInt())
            shaderProgram.setColor(drop.color)
            shaderProgram.setMatrix(drop.getDropMatrix(matrix, time))
            drawable.runInstruction(0)
        }


        shaderProgram.bindTexture(bubbleTexture)
        shaderProgram.setDotColor(0xFF000000.toInt())
        shaderProgram.setColor(0x000000)
        // The shadow and the banner share the banner's single buffer. The second getBannerMatrix
        // call overwrites bannerShadow, so the shadow must be set and drawn first.
        val bannerShadow = banner.getBannerMatrix(matrix, time)
        // This shift is appended after rotation and scale, so it is 0.03 in the banner's local
        // units, before the banner's own scale applies.
        Matrix.translateM(bannerShadow, 0, 0.03f, 0f, 0f)
        shaderProgram.setMatrix(bannerShadow)
        drawable.runInstruction(1)

        shaderProgram.setDotColor(0xFFFFFFFF.toInt())
        shaderProgram.setColor(0x000000)
        val bannerMatrix = banner.getBannerMatrix(matrix, time)
        shaderProgram.setMatrix(bannerMatrix)
        drawable.runInstruction(1)

        shaderProgram.bindTexture(textTexture)
        shaderProgram.setDotColor(0xFF000000.toInt())
        shaderProgram.setColor(0x000000)
        // With scale then translate on the right, the point is shifted 0.06 in y first and then
        // shrunk. The text therefore sits 0.042 banner units up, at 70% size.
        Matrix.scaleM(bannerMatrix, 0, 0.7f, 0.7f, 1f)
        Matrix.translateM(bannerMatrix, 0, 0f, 0.06f, 0f)
        shaderProgram.setMatrix(bannerMatrix)
        drawable.runInstruction(1)

        // Every black shadow is drawn before any white cloud, so each cloud body is drawn after
        // all shadows.
        shaderProgram.bindTexture(bgTexture)
        shaderProgram.setDotColor(0xFF000000.toInt())
        shaderProgram.setColor(0xFF000000.toInt())
        for (cloud in clouds) {
            if (!cloud.isVisible(time)) {
                continue
            }
            shaderProgram.setMatrix(cloud.getShadowMatrix(matrix, time))
            drawable.runInstruction(2)
        }

        shaderProgram.setDotColor(0xFFFFFFFF.toInt())
        shaderProgram.setColor(0xFFFFFFFF.toInt())
        for (cloud in clouds) {
            if (!cloud.isVisible(time)) {
                continue
            }
            shaderProgram.setMatrix(cloud.getCloudMatrix(matrix, time))
            drawable.runInstruction(2)
        }
    }
}
