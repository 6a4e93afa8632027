/*
 * A textured rectangle mesh of four vertices, with texture coordinates from textureMin to
 * textureMax, or 0 to 1 by default.
 */
package app.effects

import com.altarel.IMP.realtimes.gles.GlesUtils

class QuadMesh(private val left : Float,
               private val top : Float,
               private val width : Float,
               private val height : Float,
               layer : Float,
               private val textureMin : Float,
			   private val textureMax : Float)
	: MeshBase<TexturedVertex>(TexturedVertex()) {

	constructor(left : Float, top : Float, width : Float, height : Float, layer : Float)
		: this(left, top, width, height, layer, 0f, 1f)

	override val stride = vertexDef.componentCount
	override val vertexCount = 4

	override fun fillVertices(floatArray : FloatArray, offset: Int) : DrawCommand {
		val floats = GlesUtils.texturedRectangle(left, top, width, height, textureMin, textureMax)

		// Copies floatCount floats, so the target array needs at least offset + floatCount slots.
		for (i in 0 until floatCount) {
			floatArray[offset + i] = floats[i]
		}

		// The first vertex index is the float offset divided by stride; an offset of 20 with a
		// stride of 4 gives vertex 5.
		return DrawCommand(offset / stride, vertexCount)
	}
}
