/*
 * Compiles and links both shaders when constructed; use() activates the program and delete() frees
 * it.
 */
package com.altarel.IMP.realtimes.gles

import android.opengl.GLES20

open class ShaderProgram protected constructor(vertexShader: String, fragmentShader: String) : GlesProgram {

    /**
     * Runs during construction, so a GL context must be current on the constructing thread.
     */
    protected val program: Int = ShaderUtils.linkProgram(
        ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader),
        ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
    )

    override fun use() {
        GLES20.glUseProgram(program)
    }

    open fun delete() {
        GLES20.glDeleteProgram(program)
    }
}
