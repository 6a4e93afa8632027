/*
 * A single-method interface, so both Kotlin and Java callers can pass a lambda that returns T.
 */
package com.gallavio.functional

/** Called back once the work it was handed with is done; tells what came of it. */
fun interface Callback<T> {
    fun call(): T
}
