/*
 * Runnable that starts a confetti stream over the given view and then calls the completion
 * callback.
 */
package com.gallavio.android.activities.puzzle

import android.graphics.Color
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/** Throws confetti over the solved puzzle, then runs [onCompleted]. */
class CelebrationEndAction(private val celebratingView: KonfettiView, private val onCompleted: () -> Unit) : Runnable {
    override fun run() {
        celebratingView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 5f)
            .setTimeToLive(2000L)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12))
            .setPosition(-50f, celebratingView.width + 50f, -50f, -50f)
            .streamFor(300, 1500L)
        // Runs right after the stream is set going; the 1500 ms of emission and the 2000 ms
        // particle life are not waited for.
        onCompleted()
    }
}
