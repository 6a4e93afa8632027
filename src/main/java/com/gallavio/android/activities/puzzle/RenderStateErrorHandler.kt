/*
 * Error consumer for the view-state subscription: logs the throwable under the PuzzleActivity tag
 * and reports it as non-fatal.
 */
package com.gallavio.android.activities.puzzle

import com.gallavio.android.NonFatalError
import com.gallavio.util.Logger

import io.reactivex.functions.Consumer

private const val TAG = "PuzzleActivity"

internal val RenderStateErrorHandler = Consumer<Throwable> { throwable ->
    Logger.error(TAG, { "Rendering the view state failed" }, throwable)
    NonFatalError
        .create(TAG, "render view state")
        .report(throwable)
}
