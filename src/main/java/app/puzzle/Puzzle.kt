/*
 * Models a picture puzzle. Each piece knows its correct slot and its current slot, and one Puzzle
 * owns the pieces, swaps them and reports when every piece is placed. Puzzle's init sets each
 * piece's back-reference, so a piece must belong to a Puzzle before isPlaced is set. PieceLayout
 * sizes the tiles, and the Bitmap extensions give the ratio and orientation that PuzzleInfo takes.
 */
package app.puzzle

import android.content.Intent
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/** A picture and the intent that shares it. */
class BitmapSource(val bitmap: Bitmap, val intent: Intent)

interface BitmapProvider {
    fun get(): io.reactivex.Single<BitmapSource>
}

/**
 * ratio is the long side over the short side, and isLandscape says which way it applies.
 */
class PuzzleInfo(val rows: Int, val columns: Int, val ratio: Double, val isLandscape: Boolean)

/**
 * A tile of the picture: [correctIndex] is its place in the picture, [index] the position it
 * has now.
 */
class PuzzlePiece(val bitmap: Bitmap, val correctIndex: Int, var index: Int) {
    internal lateinit var puzzle: Puzzle
    var movable = true
    /**
     * These flags are set by isPlaced and swap; nothing in this file clears them.
     */
    var helpAnimationPending = false
    var solvedAnimationPending = false

    /** Setting it puts the piece in its place for good, as help does. */
    var isPlaced: Boolean
        get() = index == correctIndex
        set(value) {
            if (value && !isPlaced) {
                // The piece sitting on correctIndex moves to this piece's old slot.
                puzzle.swap(index, correctIndex)
                helpAnimationPending = true
            }
            // Locks the piece even when it was already in place.
            if (value) movable = false
        }
}

class Puzzle(val pieces: List<PuzzlePiece>, val info: PuzzleInfo, val source: BitmapSource) {

    init {
        pieces.forEach { it.puzzle = this }
    }

    val pieceCount get() = pieces.size

    val pieceLayout = PieceLayout(info)

    /**
     * The JVM name differs so that this property's getter does not clash with the isSolved()
     * function below.
     */
    @get:JvmName("isSolvedNow")
    val isSolved get() = pieces.all { it.isPlaced }

    fun isSolved() = isSolved

    /**
     * first throws when no piece is at that position.
     */
    fun pieceAt(position: Int) = pieces.first { it.index == position }

    /**
     * swap(n, n) leaves everything unchanged: moved and other are the same piece, and it keeps
     * index n.
     */
    fun swap(from: Int, to: Int) {
        val moved = pieceAt(from)
        val other = pieceAt(to)
        moved.index = to
        other.index = from
        // Only pieces landing on their correct slot are flagged. Pieces whose correct slots are 2
        // and 5, sitting at 5 and 2, are both flagged by swap(5, 2).
        listOf(moved, other).filter { it.isPlaced }.forEach { it.solvedAnimationPending = true }
    }

    /** A copy whose pieces can change without changing these. */
    fun copy() = Puzzle(pieces.map {
        // isPlaced needs no copying because it follows from index and correctIndex.
        PuzzlePiece(it.bitmap, it.correctIndex, it.index).also { copy ->
            copy.movable = it.movable
            copy.helpAnimationPending = it.helpAnimationPending
            copy.solvedAnimationPending = it.solvedAnimationPending
        }
    }, info, source)
}

/**
 * The size of the pieces that fills the container with the whole picture; before the container's
 * first layout, the screen's size stands for it.
 */
class PieceLayout(private val info: PuzzleInfo) {
    fun createLayoutParams(container: ViewGroup): ViewGroup.LayoutParams {
        val screen = container.resources.displayMetrics
        // Width over height of the picture: ratio when landscape, its inverse when portrait, so a
        // portrait ratio of 1.5 gives 0.667.
        val widthByHeight = if (info.isLandscape) info.ratio else 1 / info.ratio
        val containerWidth = container.width.takeIf { it > 0 } ?: screen.widthPixels
        val containerHeight = container.height.takeIf { it > 0 } ?: screen.heightPixels
        // The widest picture that fits both ways. For a 1080×1920 container and 0.667: min(1080,
        // 1280) = 1080.
        val width = min(containerWidth.toDouble(), containerHeight * widthByHeight)
        return RecyclerView.LayoutParams(
            (width / info.columns).toInt(), (width / widthByHeight / info.rows).toInt())
    }
}

/** The long side over the short side. */
fun Bitmap.ratio() = max(width, height).toDouble() / min(width, height)

/**
 * A square picture counts as portrait.
 */
fun Bitmap.isLandscape() = width > height
