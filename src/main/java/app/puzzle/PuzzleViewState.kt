/*
 * Holds the current puzzle, or null, and whether help may be used.
 */
package app.puzzle

data class PuzzleViewState(val puzzle: Puzzle? = null, val helpEnabled: Boolean = false) {

    fun hasNoPuzzle() = puzzle == null

    companion object {

        fun empty(): PuzzleViewState {
            return PuzzleViewState()
        }
    }
}
