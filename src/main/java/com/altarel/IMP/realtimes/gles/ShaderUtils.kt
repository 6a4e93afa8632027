/*
 * Builds programs through GLES20: compileShader turns a type and source into a shader id, and
 * linkProgram joins two compiled ids, each checking GL's status. Both must run on a thread with a
 * current GL context.
 */
package com.altarel.IMP.realtimes.gles

import android.opengl.GLES20

/**
 * Compiles shaders and links programs; a failure throws with GL's log.
 */
object ShaderUtils {

    fun compileShader(type: Int, src: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, src)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A zero status means failure; the shader is deleted before throwing, so no object is left
        // behind.
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("Could not compile shader: $log")
        }
        return shader
    }

    fun linkProgram(vs: Int, fs: Int): Int {
        val program = GLES20.glCreateProgram()
        // The shaders stay attached and are not deleted here; the caller still owns them.
        GLES20.glAttachShader(program, vs)
        GLES20.glAttachShader(program, fs)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // As with compiling, a failed program is deleted before the exception.
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw RuntimeException("Could not link program: $log")
        }
        return program
    }
}
