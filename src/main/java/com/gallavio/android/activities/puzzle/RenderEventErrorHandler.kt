/*
 * Error consumer for the effect subscription: logs the throwable under the PuzzleActivity tag and
 * reports it as non-fatal.
 */
package com.gallavio.android.activities.puzzle

import com.gallavio.android.NonFatalError
import com.gallavio.util.Logger

import io.reactivex.functions.Consumer

private const val TAG = "PuzzleActivity"

internal val RenderEventErrorHandler = Consumer<Throwable> { throwable ->
    Logger.error(TAG, { "Rendering the event failed" }, throwable)
    NonFatalError
        .create(TAG, "render event")
        .report(throwable)
}
