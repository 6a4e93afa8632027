/*
 * Parses dotted version text into a list of integers and orders two versions part by part.
 */
package com.gallavio.util

/** A dotted version number, such as the server's "25.0.0.3", compared part by part. */
class Version private constructor(private val parts: List<Int>) : Comparable<Version> {

    /**
     * Missing trailing parts count as 0, so "1.2" equals "1.2.0", and "1.10" is above "1.9"
     * because 10 is compared with 9.
     */
    override fun compareTo(other: Version): Int =
        (0 until maxOf(parts.size, other.parts.size)).asSequence()
            .map { parts.getOrElse(it) { 0 }.compareTo(other.parts.getOrElse(it) { 0 }) }
            .firstOrNull { it != 0 } ?: 0

    companion object {
        /** Parts that are not numbers, and a missing text, count as 0. */
        @JvmStatic
        fun parse(text: String?): Version = Version(text.orEmpty().split('.').map { it.toIntOrNull() ?: 0 })
    }
}
