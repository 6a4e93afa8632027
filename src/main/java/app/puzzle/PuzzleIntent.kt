/*
 * The actions the puzzle screen can send; Swap carries the two positions in the order Puzzle.swap
 * takes them.
 */
package app.puzzle

sealed class PuzzleIntent {
    object Initialize : PuzzleIntent()
    object Share : PuzzleIntent()
    object OneMore : PuzzleIntent()
    object Help : PuzzleIntent()
    object Close : PuzzleIntent()
    object ForceClose : PuzzleIntent()
    data class Swap(val from: Int, val to: Int) : PuzzleIntent()
}
