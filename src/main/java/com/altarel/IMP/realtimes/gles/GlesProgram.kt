/*
 * Lets callers switch to a program without knowing how it was built.
 */
package com.altarel.IMP.realtimes.gles

/**
 * A GL program that can be made current.
 */
interface GlesProgram {
    fun use()
}
