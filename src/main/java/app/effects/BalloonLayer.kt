/*
 * Draws a balloon effect by sending four transform matrices per balloon to a FrameBorderShader and
 * then drawing one shared shape batch. On each draw call, the layer binds the texture and keeps
 * only balloons whose start time has passed. For each of those, it builds a path matrix from the
 * layer's viewport matrix and asks for rotation, body and string matrices that depend only on
 * time. Each Balloon owns four reusable 16-float arrays that its getters overwrite and return, so
 * each result must be used before the same getter runs again.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix
import kotlin.math.abs
import kotlin.math.sin

class BalloonLayer(shaderProgram: FrameBorderShader, private val textureId: Int) : ShapeRenderer<FrameBorderShader, PositionVertex>(shaderProgram) {

    class Balloon(
        index: Int,
        private val startTime: Float,
        val textureIndex: Int,
        width: Float,
        height: Float,
        private val animation: List<Waypoint>
    ) {
        /**
         * Each getter has its own preallocated 4x4 column-major array. A call rewrites that array
         * in place and returns the same array, not a new one.
         */
        private val pathMatrix = FloatArray(16)
        private val rotationMatrix = FloatArray(16)
        private val bodyMatrix = FloatArray(16)
        private val stringMatrix = FloatArray(16)

        fun isActive(time: Float) = time >= this.startTime

        fun getPathMatrix(matrixViewport: FloatArray, time: Float): FloatArray {
            matrixViewport.copyInto(destination = pathMatrix, endIndex = pathMatrix.size)
            val waypoint = Easing.interpolateWaypoints(animation, time, Smoothing(true))
            Matrix.translateM(pathMatrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            Matrix.scaleM(pathMatrix, 0, waypoint.scale.x, waypoint.scale.y, 1f)
            return pathMatrix
        }

        private fun getRotationProgress(time: Float): Float {
            // This is a triangle-shaped window. t=0 gives 0, t=1/6 gives 1.5-1=0.5, any t from 1/3
            // to 2/3 clamps to 1, and t=1 falls back to 0. Easing.smoothstep then eases the
            // result.
            val normalizedTime = (1.5f - abs(0.5f - time) * 3f).coerceIn(0f, 1f)
            return Easing.smoothstep(normalizedTime)
        }

        fun getRotationMatrix(time: Float): FloatArray {
            resetMatrix(rotationMatrix)
            val progress = getRotationProgress(time)
            val rotation = 15f - 30f * progress
            Matrix.rotateM(rotationMatrix, 0, rotation, 0f, 0f, 1f)
            // At progress 0 the scale factor is 0, which collapses this matrix; at progress 1 it
            // reaches 1.75.
            val scale = progress * 1.75f + 0f
            Matrix.scaleM(rotationMatrix, 0, scale, scale, scale)
            return rotationMatrix
        }

        private fun getBodyProgress(time: Float): Float {
            val start = 0.2f
            val duration = 0.3f
            val normalizedTime = ((time - start) / duration).coerceIn(0f, 1f)
            return Easing.smoothstep(normalizedTime)
        }

        fun getBodyMatrix(time: Float): FloatArray {
            resetMatrix(bodyMatrix)
            // The else branch holds the values the first branch reaches at progress 1: rotation
            // -100+120=20, x -3.7+2=-1.7, y 0.4-1=-0.6. So the two branches meet at t=0.5 if
            // smoothstep returns 1 there.
            if (time < 0.5f) {
                val progress = getBodyProgress(time)
                val rotation = -100f + 120f * progress
                Matrix.rotateM(bodyMatrix, 0, rotation, 0f, 0f, 1f)
                val translationX = -3.7f + 2f * progress
                val translationY = 0.4f - progress
                Matrix.translateM(bodyMatrix, 0, translationX, translationY, 0f)
                Matrix.scaleM(bodyMatrix, 0, 2.5f, 2.5f, 2.5f)
            } else {
                Matrix.rotateM(bodyMatrix, 0, 20f, 0f, 0f, 1f)
                Matrix.translateM(bodyMatrix, 0, -1.7f, -0.6f, 0f)
                Matrix.scaleM(bodyMatrix, 0, 2.5f, 2.5f, 2.5f)
            }
            return bodyMatrix
        }

        private fun getStringProgress(time: Float): Float {
            val start = 0.2f
            val duration = 0.6f
            // The upper clamp is 1.1, not 1. Normalized time reaches 1 at t=0.8 and stays at 1.1
            // from t=0.86 on.
            val normalizedTime = ((time - start) / duration).coerceIn(0f, 1.1f)
            return Easing.smoothstep(normalizedTime)
        }

        fun getStringMatrix(time: Float): FloatArray {
            resetMatrix(stringMatrix)
            val progress = getStringProgress(time)
            val rotation = 35f - 60f * progress
            Matrix.rotateM(stringMatrix, 0, rotation, 0f, 0f, 1f)
            // At progress 0 the sine term is 0, so the vertical offset starts at -0.15.
            val wiggle = (sin(2.8559933f * progress) / 2f) - 0.15f
            val translationX = 1.9f - 3.45f * progress
            Matrix.translateM(stringMatrix, 0, translationX, wiggle, 0f)
            val scale = 0.4f
            Matrix.scaleM(stringMatrix, 0, scale, scale, scale)
            return stringMatrix
        }

        /**
         * Android Matrix calls multiply on the right, so a point is first flipped in y, then
         * shifted by (1,1), then halved with z set to zero. For example, (-1,1) maps to (0,0) and
         * (1,-1) maps to (1,1). Rotations appended later act on the point before this mapping.
         */
        private fun resetMatrix(matrix: FloatArray) {
            Matrix.setIdentityM(matrix, 0)
            Matrix.scaleM(matrix, 0, 0.5f, 0.5f, 0f)
            Matrix.translateM(matrix, 0, 1f, 1f, 0f)
            Matrix.scaleM(matrix, 0, 1f, -1f, 1f)
        }
    }

    private val drawable: VertexBatch<PositionVertex>
    override val batch get() = drawable
    private val balloons = mutableListOf<Balloon>()

    init {
        val builder = MeshBuilder(PositionVertex())
        builder.addShape(RotatedRectShape(-1f, -1f, 2f, 2f, 0f))
        drawable = builder.build()

        // Creates a single Balloon
        val balloon = Balloon(
            index = 0,
            startTime = 0f,
            textureIndex = -1,
            width = 0f,
            height = 0f,
            animation = listOf(
                Waypoint(0f, PointF(0f, 0f), 1f, 0f),
                Waypoint(1f, PointF(0f, 0f), 1f, 0f),
            )
        )
        // The balloon's two waypoints differ only in time, so its path translation and scale stay
        // fixed. startTime 0 makes it active from the first frame.
        balloons.add(balloon)
    }

    override fun draw(time: Float) {
        shaderProgram.bindTexture(textureId)
        balloons.filter { it.isActive(time) }.forEach { balloon ->
            val pathMatrix = balloon.getPathMatrix(matrix, time)
            // These are the balloon's own reusable arrays, and its getters rewrite them on their
            // next call.
            shaderProgram.setTransformMatrices(
                pathMatrix,
                balloon.getRotationMatrix(time),
                balloon.getBodyMatrix(time),
                balloon.getStringMatrix(time),
            )
            shaderProgram.setColor(balloon.textureIndex)
            drawable.runAll()
        }
    }
}
