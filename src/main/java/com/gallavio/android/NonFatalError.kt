/*
 * create("Sync", "upload") gives "Sync: upload". report wraps the throwable in a RuntimeException
 * with that message and the throwable as its cause, then records it in Crashlytics as non-fatal.
 */
package com.gallavio.android

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** A failure the app survives, reported to crash reporting with where it happened. */
class NonFatalError private constructor(private val where: String) {

    fun report(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(RuntimeException(where, throwable))
    }

    companion object {
        @JvmStatic
        fun create(vararg where: String) = NonFatalError(where.joinToString(": "))
    }
}
