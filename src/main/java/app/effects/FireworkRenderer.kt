/*
 * Animates a firework burst of 18 textured sparks that all share one quad mesh. Construction
 * builds a keyframe list for each spark and shuffles the sparks. Each draw binds the texture once.
 * Then, for every spark, it interpolates the spark's keyframes at the given progress into a model
 * matrix, sets that matrix and the spark's color, and replays the same batch. The keyframe times
 * run from 0 to 1, the range the progress value covers.
 */
package app.effects

import android.graphics.PointF
import android.opengl.Matrix

class FireworkRenderer(
    shaderProgram: ConfettiShaderProgram,
    private val textureId: Int,
) : ShapeRenderer<ConfettiShaderProgram, TexturedVertex>(shaderProgram) {

    private val sparks: List<FireworkSpark>

    /**
     * One quad is built once and reused for every spark; only the matrix and color change between
     * draws.
     */
    override val batch: VertexBatch<TexturedVertex> = MeshBuilder(TexturedVertex()).let {
        it.addShape(QuadMesh(-0.35f, -0.35f, 0.7f, 0.7f, 0f))

        it.build()
    }

    init {
        val colors = intArrayOf(
            -1859760,
            -1582257,
            -6345911,
            -2340425,
        )

        // Arguments are color index, start delay, spawn point, scale and travel distance. The
        // negative distance sends the spark downward: spawn y 0.81 gives startup y 0.81 − 1.26 =
        // −0.45 and break point y −0.45 − 4.2 = −4.65.
        val sparks = mutableListOf(
            createSpark(colors, 0, 0f   , PointF( 0.00f,  0.81f), 0.6f, -10.5f),
            createSpark(colors, 1, 0f   , PointF( 0.82f,  0.88f), 0.9f, -10.5f),
            createSpark(colors, 2, 0.04f, PointF(-0.73f,  0.82f), 0.5f, -10.5f),
            createSpark(colors, 3, 0.06f, PointF(-0.38f,  0.97f), 1.1f, -10.5f),
            createSpark(colors, 4, 0.11f, PointF(-0.86f,  0.82f), 0.6f, -10.5f),
            createSpark(colors, 5, 0.12f, PointF( 0.50f,  0.98f), 1.4f, -10.5f),
            createSpark(colors, 6, 0.14f, PointF(-0.01f,  1.03f), 0.6f, -10.5f),
            createSpark(colors, 7, 0.14f, PointF(-0.65f,  1.25f), 1.4f, -10.5f),
            createSpark(colors, 8, 0.15f, PointF( 0.59f,  1.30f), 0.9f, -10.5f),
            createSpark(colors, 9, 0.15f, PointF(-0.85f,  1.20f), 0.7f, -10.5f),
            createSpark(colors, 10,0.16f, PointF( 0.00f,  1.35f), 1.4f, -10.5f),
            createSpark(colors, 11,0.16f, PointF( 0.90f,  1.32f), 1.1f, -10.5f),
            createSpark(colors, 12,0.17f, PointF( 0.00f,  1.70f), 0.8f, -10.5f),
            createSpark(colors, 13,0.18f, PointF( 0.82f,  1.77f), 1.1f, -10.5f),
            createSpark(colors, 14,0.19f, PointF(-0.73f,  1.69f), 0.8f, -10.5f),
            createSpark(colors, 15,0.19f, PointF(-0.38f,  1.83f), 1.3f, -10.5f),
            createSpark(colors, 16,0.18f, PointF( 0.52f,  1.74f), 1.1f, -10.5f),
            createSpark(colors, 17,0.20f, PointF(-0.86f,  1.66f), 0.9f, -10.5f),
        )
        // Randomizes the draw order, so which spark is painted over another where they overlap
        // changes per instance.
        sparks.shuffle()
        this.sparks = sparks
    }

    override fun draw(progress: Float) {
        shaderProgram.bindTexture(textureId)

        sparks.forEach {
            val model = it.computeMatrix(matrix, progress)
            shaderProgram.setMatrix(model)

            shaderProgram.setColor(it.color)
            batch.runAll()
        }
    }


    class FireworkSpark(
        index: Int,
        val color: Int,
        private val waypoints: List<Waypoint>,
    ) {

        /**
         * A scratch buffer reused on every call, so the next computeMatrix overwrites the returned
         * array and it must be consumed first.
         */
        private val matrix = FloatArray(16)

        fun computeMatrix(
            matrixViewport: FloatArray,
            time: Float,
        ): FloatArray {
            // Starts from a fresh copy of the viewport matrix on each call, so transforms from the
            // previous frame don't accumulate.
            System.arraycopy(matrixViewport, 0, matrix, 0, matrix.size)
            val waypoint = Easing.interpolateWaypoints(
                animation = waypoints,
                time = time,
                smooth = Smoothing(
                    position = false,
                    scale = true,
                    rotation = true,
                ),
            )
            // android.opengl.Matrix post-multiplies, so the mesh is rotated first, then scaled,
            // then moved to the waypoint position; the rotation therefore happens around the mesh
            // origin.
            Matrix.translateM(matrix, 0, waypoint.position.x, waypoint.position.y, 0f)
            Matrix.scaleM(matrix, 0, waypoint.scale.x, waypoint.scale.y, 1f)
            Matrix.rotateM(matrix, 0, waypoint.rotation, 0f, 0f, 1f)
            return matrix
        }
    }

    companion object {

        private fun buildWaypoints(
            start: Float,
            spawn: PointF,
            distance: Float,
            scale: Float,
        ): List<Waypoint> {
            val waypoints = mutableListOf<Waypoint>()

            // Startup sits 12% of the distance from spawn, rise sits 0.10 above startup, and the
            // break point lies a further 40% of the distance beyond startup.
            val startup = spawn.run { PointF(x, y + distance * 0.12f) }
            val rise = startup.run { PointF(x, y + 0.10f) }
            val breakPoint = startup.run { PointF(x, y + (1 - 0.6f) * distance) }

            // Two keyframes at spawn, at time 0 and at the spark's start delay, hold it still
            // until its delay has passed.
            waypoints.add(
                Waypoint(
                    time = 0f,
                    position = spawn,
                    scale = scale,
                    rotation = 16f,
                )
            )
            // The keyframes after this one are offsets 0.12, 0.24 and 0.36 from the delay, then
            // fixed times 0.6 and 1. With the largest delay used, 0.20, the last offset is 0.56,
            // so the times stay ascending.
            waypoints.add(
                Waypoint(
                    time = start + 0f,
                    position = spawn,
                    scale = scale,
                    rotation = 16f,
                )
            )
            // The spark moves to its startup location.
            waypoints.add(
                Waypoint(
                    time = start + 0.12f,
                    position = startup,
                    scale = scale,
                    rotation = 0f,
                )
            )
            // The spark rises after the startup.
            waypoints.add(
                Waypoint(
                    time = start + 0.24f,
                    position = rise,
                    scale = scale,
                    rotation = -16f,
                )
            )
            // The spark falls back to the startup.
            waypoints.add(
                Waypoint(
                    time = start + (0.12f + 0.24f),
                    position = startup,
                    scale = scale,
                    rotation = 0f,
                )
            )
            // The spark stops at its startup location for a while.
            waypoints.add(
                Waypoint(
                    time = 0.6f,
                    position = startup,
                    scale = scale,
                    rotation = 0f,
                )
            )
            // The spark moves on to its break point.
            waypoints.add(
                Waypoint(
                    time = 1f,
                    position = breakPoint,
                    scale = scale,
                    rotation = 32f,
                )
            )

            return waypoints
        }

        private fun createSpark(
            colors: IntArray,
            index: Int,
            start: Float,
            spawn: PointF,
            scale: Float,
            distance: Float,
        ): FireworkSpark {

            // Colors cycle through the palette, so with four colors index 5 gets colors[1].
            val color = colors[index % colors.size]

            val waypoints = buildWaypoints(start, spawn, distance, scale)

            return FireworkSpark(
                waypoints = waypoints,
                color = color,
                index = index,
            )
        }
    }
}
