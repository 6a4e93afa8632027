/*
 * Renders an animated comic-style frame with OpenGL stencil masking, driven by a time whose
 * keyframes span 0 to 1. The init block builds one vertex batch of four meshes (back plane,
 * background, circle and outline quad) plus keyframe lists, and draw replays the meshes by index.
 * Each frame stamps the back plane into the stencil as 1 and fills the textured background only
 * outside it. It then draws the active bubbles, each marking its own stencil values so that only a
 * ring around a transparent hole shows. Finally it draws the outline quad twice with the stencil
 * test off. TransformTrack and BubbleLayer each reuse one matrix array, so a returned matrix is
 * overwritten by the next call on the same object.
 */
package app.effects

import android.graphics.Color
import android.graphics.PointF
import android.opengl.GLES20.*
import android.opengl.Matrix

/**
 * draw binds the three texture ids: backgroundTexture for the back plane and bubbles, maskTexture
 * for the background mesh, and outlineTexture for the outline quad.
 */
class ComicRenderer(comicShader: EffectShader,
					private val maskTexture: Int,
                    private val backgroundTexture: Int,
                    private val outlineTexture: Int)
	: ShapeRenderer<EffectShader, TexturedVertex>(comicShader) {

	/**
	 * Builds the viewport matrix times rotation, translation and scale; because rotation comes
	 * first, the position is rotated with the shape, unlike BubbleLayer.computeMatrix, which
	 * translates before it scales and rotates.
	 */
	class TransformTrack(
		index: Int,
		offset: Float,
		layer: Int,
		private val animation: List<Waypoint>
	) {
		/**
		 * Reused on every call, so a caller must upload the result before calling computeTransform
		 * again, as draw's two outline passes show.
		 */
		private val matrixBuffer = FloatArray(16)

		fun computeTransform(matrixViewport: FloatArray, time: Float): FloatArray {
			matrixViewport.copyInto(matrixBuffer, 0, 0, matrixBuffer.size)
			// For example, the back-plane track at time 0.5 hits its key with scale (0.9, 0),
			// which flattens the plane vertically.
			val waypoint = Easing.interpolateWaypoints(animation, time, Smoothing(true))
			if (waypoint.rotation != 0f) {
				Matrix.rotateM(matrixBuffer, 0, waypoint.rotation, 0f, 0f, 1f)
			}

			Matrix.translateM(matrixBuffer, 0, waypoint.position.x, waypoint.position.y, 0f)
			Matrix.scaleM(matrixBuffer, 0, waypoint.scale.x, waypoint.scale.y, 1f)
			return matrixBuffer
		}
	}

	/**
	 * One bubble drawn with the shared circle mesh from two keyframe tracks, a transparent hole
	 * and a white disc, each drawn twice: first as an offset shadow, then as the bubble.
	 */
	class BubbleLayer(
		private val bubbleIndex: Int,
		private val startTime: Float,
		private val bufferIndex: Int,
		private val transparentAnimation: List<Waypoint>,
		private val whiteAnimation: List<Waypoint>) {
		private val matrix = FloatArray(16)

		/**
		 * A bubble shows from its own start time until 0.4, whatever its keyframes say; bubble 7,
		 * which starts at 0.035, is drawn for 0.035 ≤ time < 0.4.
		 */
		fun isActiveAt(time: Float) : Boolean {
			return time >= startTime && time < 0.4f
		}

		/**
		 * The hole values stay in the stencil for the rest of the frame, so if two bubbles shared
		 * a value, a later bubble's ring would be clipped wherever an earlier bubble's hole was
		 * stamped; indices 0..8 give levels 2..19, above the back plane's 1 and inside the 0xFF
		 * mask.
		 */
		fun draw(
			shaderProgram: EffectShader,
			vertexBufferObject: VertexBatch<TexturedVertex>,
			viewportMatrix: FloatArray,
			time: Float
		) {
			// each bubble uses two stencil values of its own
			val level = 2 + bubbleIndex * 2
			// Shifts both shadow circles by (0.01, -0.05), so the black ring sits offset from the
			// white one drawn after it.
			val outlineOffset = PointF(0.01f, -0.05f)

			// offset shadow: mark the transparent shape in the stencil, then draw black around it
			beginStencil(level, shaderProgram)
			shaderProgram.setMatrix(computeMatrix(viewportMatrix, time, transparentAnimation, outlineOffset))
			vertexBufferObject.runInstruction(bufferIndex)
			endStencil(level)

			// Passes only where the stencil differs from level, so the black shows only outside
			// the offset hole.
			shaderProgram.setMatrix(computeMatrix(viewportMatrix, time, whiteAnimation, outlineOffset))
			shaderProgram.setColor(Color.BLACK)
			vertexBufferObject.runInstruction(bufferIndex)

			// bubble: mark the transparent shape in the stencil, then draw white around it
			beginStencil(level + 1, shaderProgram)
			shaderProgram.setMatrix(computeMatrix(viewportMatrix, time, transparentAnimation))
			vertexBufferObject.runInstruction(bufferIndex)
			endStencil(level + 1)

			shaderProgram.setMatrix(computeMatrix(viewportMatrix, time, whiteAnimation))
			shaderProgram.setColor(Color.WHITE)
			vertexBufferObject.runInstruction(bufferIndex)
		}

		/**
		 * With GL_ALWAYS and GL_REPLACE, each fragment of the next draw writes index into the
		 * stencil, and the color is set to transparent for this marking pass.
		 */
		private fun beginStencil(index: Int, shader: EffectShader) {
			glStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE)
			glStencilFunc(GL_ALWAYS, index, 0xFF)
			glStencilMask(0xFF)
			shader.setColor(Color.TRANSPARENT)
		}

		/**
		 * Later draws pass only where the stencil is not index, and the 0x00 mask keeps them from
		 * changing it.
		 */
		private fun endStencil(index: Int) {
			glStencilFunc(GL_NOTEQUAL, index, 0xFF)
			glStencilMask(0x00)
		}

		/**
		 * Multiplies the viewport by translate (position plus offset), then scale, then rotate, so
		 * the offset moves the circle along screen axes; the result is written into the shared
		 * matrix array.
		 */
		private fun computeMatrix(
			viewportMatrix: FloatArray,
			time: Float,
			animation: List<Waypoint>,
			offset: PointF = PointF(0f, 0f)
		) : FloatArray {
			viewportMatrix.copyInto(matrix, 0, 0, matrix.size)
			val w = Easing.interpolateWaypoints(animation, time, Smoothing(true))
			Matrix.translateM(matrix, 0, w.position.x+offset.x, w.position.y+offset.y, 0f)
			Matrix.scaleM(matrix, 0, w.scale.x, w.scale.y, 1f)
			if (w.rotation != 0f) {
				Matrix.rotateM(matrix, 0, w.rotation, 0f, 0f, 1f)
			}
			return matrix
		}
	}

    private val vertexBuffer: VertexBatch<TexturedVertex>
    override val batch get() = vertexBuffer

    private val transparentTrack: TransformTrack
    private val whiteTrack: TransformTrack
    private val outlineTrack: TransformTrack
    private val bubbles: List<BubbleLayer>

	init {
		// Shapes are appended in order, and that order fixes the instruction indices passed to
		// runInstruction in draw and BubbleLayer.
		val meshBuilder: MeshBuilder<TexturedVertex> = MeshBuilder(TexturedVertex())

		// rounded 16:9 back plane, index: 0
		meshBuilder.addShape(
			TexturedShape(
				RoundedRectShape(
					-1f,
					-1f * 9f / 16f,
					2f,
					2f * 9f / 16f,
					0.15f,
					8
				)
			)
		)

		// background, index: 1
		meshBuilder.addShape(TexturedShape(RotatedRectShape(-1.2f, -1.2f, 2.4f, 2.4f, 0f), 0f, 10f))

		// circle drawn for each bubble, index: 2
        meshBuilder.addShape(TexturedShape(CircleShape(
            PointF(0f, 0f), 1f, 24)))

		// textured quad for the outline, index: 3
        meshBuilder.addShape(
            QuadMesh(
                -1f, -1f,
                2f, 2f,
                0f, 0f, 1f)
        )

		vertexBuffer = meshBuilder.build()

		// Background keys keep a fixed position and unit scale while rotation runs from 0 at time
		// 0 to -100 degrees at time 1; Matrix.rotateM takes degrees.
		val whiteWaypoints = ArrayList<Waypoint>()
		whiteWaypoints.add(Waypoint(0f, PointF(0f, 0f), PointF(1f, 1f), 0f))
		whiteWaypoints.add(Waypoint(1f, PointF(0f, 0f), PointF(1f, 1f), -100f))

		// Back-plane keys shrink the plane from 1.2 to 0.8 by 0.2 and settle at 0.9. At 0.5 the
		// plane flattens to zero height, it recovers by 0.6, and it grows back to 1.2 at time 1.
		val transparentWaypoints = ArrayList<Waypoint>()
		transparentWaypoints.add(Waypoint(0f, PointF(0f, 0f), PointF(1.2f, 1.2f), 0f))
		transparentWaypoints.add(Waypoint(0.2f, PointF(0f, 0f), PointF(0.8f, 0.8f), 0f))
		transparentWaypoints.add(Waypoint(0.4f, PointF(0f, 0f), PointF(0.9f, 0.9f), 0f))
		transparentWaypoints.add(Waypoint(0.5f, PointF(0f, 0f), PointF(0.9f, 0.0f), 0f))
		transparentWaypoints.add(Waypoint(0.6f, PointF(0f, 0f), PointF(0.9f, 0.9f), 0f))
		transparentWaypoints.add(Waypoint(1f, PointF(0f, 0f), PointF(1.2f, 1.2f), 0f))

		// Outline keys hold the third value at 0 except for a peak of 0.45 at 0.27, between the
		// keys at 0.15 and 0.4.
		val outlineWaypoints = ArrayList<Waypoint>()
		outlineWaypoints.add(Waypoint(0f, PointF(-0.5f, 0.38f), 0f, 0f))
		outlineWaypoints.add(Waypoint(0.15f, PointF(-0.5f, 0.38f), 0f, 0f))

		outlineWaypoints.add(Waypoint(0.27f, PointF(-0.5f, 0.38f), 0.45f, 0f))
		outlineWaypoints.add(Waypoint(0.4f, PointF(-0.5f, 0.38f), 0f, 0f))
		outlineWaypoints.add(Waypoint(1f, PointF(-0.5f, 0.38f), 0f, 0f))

		transparentTrack = TransformTrack(
			0,
			0f,
			0,
			transparentWaypoints
		)

		whiteTrack = TransformTrack(
			1,
			0f,
			-1,
			whiteWaypoints
		)

		outlineTrack = TransformTrack(
			2,
			0f,
			-1,
			outlineWaypoints)

		fun makeBubble(index: Int, time: Float, position: PointF, offset: PointF, scale: Float, offsetScale: ClosedFloatingPointRange<Float>) : BubbleLayer {
			// Maps the bubble's point with x' = 0.33 + 0.85x and y' = -0.18 + 0.85y, so bubble 0
			// at (-0.08, 0) lands at (0.262, -0.18).
			val position = PointF(0.33f+position.x * 0.85f, -0.18f+position.y * 0.85f)

			// The white disc holds offsetScale.start until the bubble's start time, then grows to
			// offsetScale.endInclusive by 0.2.
			val whiteAnimation = ArrayList<Waypoint>()
			whiteAnimation.add(Waypoint(0f, position, offsetScale.start, 0f))
			whiteAnimation.add(Waypoint(time, position, offsetScale.start, 0f))
			whiteAnimation.add(Waypoint(0.2f, position, offsetScale.endInclusive, 0f))
			whiteAnimation.add(Waypoint(1f, position, offsetScale.endInclusive, 0f))

			val transparentAnimation = ArrayList<Waypoint>()
			// The hole starts shifted by offset at its own scale and slides onto the white disc;
			// at 0.2 both tracks share position and scale, so the hole covers the whole disc.
			// Bubble 0 starts with a 0.08 hole at (0.362, -0.28) over a 0.05 disc.
			val positionOffset = PointF(position.x+offset.x, position.y+offset.y)
			transparentAnimation.add(Waypoint(0f, positionOffset, scale, 0f))
			transparentAnimation.add(Waypoint(time, positionOffset, scale, 0f))
			transparentAnimation.add(Waypoint(0.2f, position, offsetScale.endInclusive, 0f))
			transparentAnimation.add(Waypoint(1f, position, offsetScale.endInclusive, 0f))

			// bufferIndex 2 selects the circle mesh for every bubble.
			return BubbleLayer(index, time, 2, transparentAnimation, whiteAnimation)
		}

		// Nine bubbles with indices 0 to 8, and each index sets that bubble's stencil levels in
		// BubbleLayer.draw; start times lie between 0.02 and 0.04.
		bubbles = listOf(makeBubble(0, 0.02f, PointF(-0.08f, 00f), PointF(0.1f, -0.1f), 0.08f, 0.05f..0.15f),
			makeBubble(1, 0.03f, PointF(0.12f, -0.1f), PointF(-0.1f, 0.1f), 0.08f, 0.05f..0.15f),

			makeBubble(2, 0.024f, PointF(-0.18f, -0.17f), PointF(0.03f, 0f), 0.06f, 0.06f..0.13f),
			makeBubble(3, 0.024f, PointF(0.22f, 0.03f), PointF(-0.02f, -0.02f), 0.06f, 0.06f..0.13f),

			makeBubble(4, 0.026f, PointF(0.05f, -0.03f), PointF(0f, -0.15f), 0.01f, 0.04f..0.09f),
			makeBubble(5, 0.028f, PointF(0.05f, 0.1f), PointF(-0f, -0.17f), 0.06f, 0.06f..0.13f),

			makeBubble(6, 0.02f, PointF(0f, -0.15f), PointF(0.01f, 0.04f), 0.03f, 0.03f..0.15f),
			makeBubble(7, 0.035f, PointF(0.17f, -0.02f), PointF(0f, -0.08f), 0.007f, 0.02f..0.05f),
			makeBubble(8, 0.04f, PointF(-0.21f, -0.02f), PointF(0f, -0.1f), 0.005f, 0.02f..0.05f),
		)
	}

    override fun draw(time: Float) {
		glEnable(GL_STENCIL_TEST)

		// clear all stencil bits, then write 1 wherever the back plane is drawn
		glStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE)
		// glClear honours the stencil write mask, which the end of this method leaves at 0xFF, so
		// each frame clears every stencil bit.
		glClear(GL_STENCIL_BUFFER_BIT)

		glStencilFunc(GL_ALWAYS, 1, 0xFF)

		glStencilMask(0xFF)

		shaderProgram.bindTexture(this.backgroundTexture)

        shaderProgram.setColor(Color.TRANSPARENT)
		shaderProgram.setDotColor(Color.TRANSPARENT)

		// The back plane, mesh 0, moves with the back-plane track and stamps 1 under its shape.
		shaderProgram.setMatrix(transparentTrack.computeTransform(matrix, time))
		vertexBuffer.runInstruction(0)

		// draw only where the stencil is not 1, without writing to the stencil
        glStencilFunc(GL_NOTEQUAL, 1, 0xFF)
        glStencilMask(0x00)

		shaderProgram.bindTexture(this.maskTexture)

		shaderProgram.setColor(Color.WHITE)
		shaderProgram.setDotColor(Color.BLACK)
		shaderProgram.setMatrix(whiteTrack.computeTransform(matrix, time))

		// The rotating background, mesh 1, fills only the area outside the back plane.
		vertexBuffer.runInstruction(1)

		shaderProgram.bindTexture(this.backgroundTexture)
		shaderProgram.setDotColor(Color.TRANSPARENT)

        // Active bubbles are collected first and then drawn in list order, so higher indices draw
        // over lower ones.
        val arrayList = ArrayList<BubbleLayer>()

        for (bubble in bubbles) {
            if (bubble.isActiveAt(time)) {
                arrayList.add(bubble)
            }
        }

        for (bubble in arrayList) {
            bubble.draw(shaderProgram, vertexBuffer, matrix, time)
        }

        // Restores the write mask so that the next frame's stencil clear reaches every bit.
        glStencilMask(0xFF)
        glStencilFunc(GL_ALWAYS, 1, 0xFF)

        // With the stencil test off, the outline draws over the plane, the background and the
        // bubbles.
        glDisable(GL_STENCIL_TEST)

		// outline: first black and slightly enlarged, then white on top
        shaderProgram.bindTexture(this.outlineTexture)
        shaderProgram.setColor(Color.TRANSPARENT)

        shaderProgram.setDotColor(Color.BLACK)

		val outlineMatrix = outlineTrack.computeTransform(matrix, time)
		// computeTransform returns its shared buffer, so this call scales outlineMatrix in place
		// and makes the black pass 3% larger.
		Matrix.scaleM(outlineMatrix, 0, 1.03f, 1.03f, 1.03f)
        shaderProgram.setMatrix(outlineMatrix)

		vertexBuffer.runInstruction(3)

        shaderProgram.setDotColor(Color.WHITE)

		// Recomputes into the same buffer from the viewport, which drops the 1.03 scale, so the
		// white pass sits inside the black border.
		val outlineMatrix2 = outlineTrack.computeTransform(matrix, time)
		shaderProgram.setMatrix(outlineMatrix2)

		vertexBuffer.runInstruction(3)
    }
}
