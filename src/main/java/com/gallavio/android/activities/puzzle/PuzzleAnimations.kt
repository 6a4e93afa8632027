/*
 * Stateless alpha animations for the puzzle screen, kept in a companion object and started at
 * once. playCelebration fades the puzzle out over 1500 ms and back in over 300 ms, and posts an
 * end action timed to the end of the fade-out. The border helpers pulse a piece's border overlay:
 * once (400 ms) when solved, twice (800 ms) for help.
 */
package com.gallavio.android.activities.puzzle

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import nl.dionsegijn.konfetti.KonfettiView

import pk.com.onecloud.cloud.R

class PuzzleAnimations {
    companion object {
        fun playCelebration(puzzleView: View, celebratingView: KonfettiView, onCompleted: () -> Unit) {
            AnimatorSet().apply {
                playSequentially(
                    ObjectAnimator.ofFloat(puzzleView, View.ALPHA, 1f, 0f)
                        .setDuration(1500),
                    ObjectAnimator.ofFloat(puzzleView, View.ALPHA, 0f, 1f)
                        .setDuration(300)
                )
            }.start()
            // Posted 1500 ms after start, the moment the puzzle is fully transparent and the 300
            // ms fade-in begins; the action gets the confetti view and the completion callback.
            puzzleView.postDelayed(CelebrationEndAction(celebratingView, onCompleted), 1500)
        }

        fun playSolvedBorderAnimation(pieceView: View) {
            // When the piece layout has no solved border view, the call does nothing.
            pieceView.findViewById<View>(R.id.puzzle_piece_border_solved)?.let {
                AnimatorSet().apply {
                    playSequentially(
                        ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f).setDuration(200),
                        ObjectAnimator.ofFloat(it, View.ALPHA, 1f, 0f).setDuration(200)
                    )
                }.start()
            }
        }

        fun playHelpBorderAnimation(pieceView: View) {
            // Same as the solved pulse but run twice, four 200 ms steps in a row.
            pieceView.findViewById<View>(R.id.puzzle_piece_border_help)?.let {
                AnimatorSet().apply {
                    playSequentially(
                        ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f).setDuration(200),
                        ObjectAnimator.ofFloat(it, View.ALPHA, 1f, 0f).setDuration(200),
                        ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f).setDuration(200),
                        ObjectAnimator.ofFloat(it, View.ALPHA, 1f, 0f).setDuration(200)
                    )
                }.start()
            }
        }
    }
}
