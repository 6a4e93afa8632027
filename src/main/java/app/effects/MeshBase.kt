/*
 * Meshes write stride × vertexCount floats into a shared array and return their draw command.
 */
package app.effects

abstract class MeshBase<V : VertexDef>(val vertexDef : V)  {

	abstract val stride : Int
	abstract val vertexCount : Int

	val floatCount : Int
		get() = stride * vertexCount

	abstract fun fillVertices(vertices : FloatArray, offset: Int) : DrawCommand
}
