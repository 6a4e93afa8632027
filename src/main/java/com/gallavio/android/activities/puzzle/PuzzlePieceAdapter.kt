/*
 * Shows each piece of a Puzzle as one grid cell, looked up by adapter position. The activity
 * replaces puzzle and calls notifyDataSetChanged rather than creating a new adapter. Binding
 * consumes the one-shot animation flags on each piece, so a flag set by the view model plays its
 * animation once. Movable pieces get drag handling, and fixed pieces have it removed.
 */
package com.gallavio.android.activities.puzzle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.puzzle.Puzzle

import pk.com.onecloud.cloud.R

class PuzzlePieceAdapter(
    var puzzle: Puzzle,
    private val container: ViewGroup,
    private val dragAndDropListener: PuzzleDragHandler.Listener,
    private val context: Context
) : RecyclerView.Adapter<PuzzlePieceAdapter.PuzzlePieceViewHolder>() {

    inner class PuzzlePieceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Read from the current puzzle; a changed count takes effect only after the activity notifies
     * the adapter.
     */
    override fun getItemCount() = puzzle.pieceCount

    override fun onBindViewHolder(holder: PuzzlePieceViewHolder, position: Int) {
        val view = holder.itemView
        val piece = puzzle.pieceAt(position)

        view.findViewById<ImageView>(R.id.puzzle_piece_image)!!.setImageBitmap(piece.bitmap)

        // The flag is cleared on the shared piece right after starting, so later rebinds do not
        // replay the animation.
        if (piece.helpAnimationPending) {
            PuzzleAnimations.playHelpBorderAnimation(view)
            piece.helpAnimationPending = false
        }

        if (piece.movable) {
            // Solved pulses play only on movable pieces; on a fixed piece the flag stays set.
            if (piece.solvedAnimationPending) {
                PuzzleAnimations.playSolvedBorderAnimation(view)
                piece.solvedAnimationPending = false
            }
            // A new handler is made on every bind, so recycled views never keep a stale drag
            // state.
            PuzzleDragHandler(dragAndDropListener).enableDragAndDrop(view)
        } else {
            PuzzleDragHandler(dragAndDropListener).disableDragAndDrop(view)
        }

        // Rewritten on every bind, because a recycled view may now show a different position.
        view.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PuzzlePieceViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.vw_puzzle_piece, parent, false)
        // Size comes from the puzzle's piece layout, measured against the container, and is set
        // only when the view is created.
        view.layoutParams = puzzle.pieceLayout.createLayoutParams(container)
        return PuzzlePieceViewHolder(view)
    }
}
