/*
 * The only method is get, which produces a T; because this is a fun interface, a lambda can stand
 * in for it.
 */
package com.gallavio.functional

/** Gives a value each time it is asked. */
fun interface Supplier<T> {
    fun get(): T
}
