/*
 * Null-tolerant checks for text that is neither null nor empty, and for the deep equality of two
 * values.
 */
package com.gallavio.util

object ObjectUtils {
    @JvmStatic
    fun isNotNullNorEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** Equal values, arrays by their elements. */
    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = java.util.Objects.deepEquals(a, b)
}
