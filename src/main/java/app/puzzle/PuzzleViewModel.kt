/*
 * Builds and runs a tile-swapping puzzle screen from a supplied bitmap. intentToAction turns user
 * intents into actions, and executeAction turns each action into an ordered stream of results.
 * reduce folds each result into a new PuzzleViewState, and resultToEffect picks one-off effects
 * such as sharing or closing. createPuzzle crops the bitmap, cuts it into rows × columns tiles and
 * shuffles them. Analytics events are sent from reduce, either for Analytics results or when a
 * swap solves the puzzle.
 */
package app.puzzle

import android.content.Intent
import android.graphics.Bitmap
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsMonitor
import com.gallavio.util.IntSize
import com.gallavio.util.mvi.MviViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

class PuzzleViewModel(
    private val bitmapProvider: BitmapProvider,
    private val rows: Int,
    private val columns: Int,
    private val ratio: Double,
    private val analytics: AnalyticsMonitor
) : MviViewModel<PuzzleIntent, PuzzleViewState, PuzzleViewModel.Action, PuzzleViewModel.Result, PuzzleViewModel.Effect>() {

    /**
     * The screen starts with no puzzle and help disabled, until the Initialize action delivers a
     * NewPuzzle result.
     */
    override fun initialViewState(): PuzzleViewState {
        return PuzzleViewState.empty()
    }

    /**
     * Each intent maps to exactly one action, except Share, which needs the current state.
     */
    override fun intentToAction(intent: PuzzleIntent, currentViewState: PuzzleViewState): Observable<Action> {
        return when (intent) {
            is PuzzleIntent.Initialize -> Observable.just(PuzzleViewModel.Action.Initialize)
            is PuzzleIntent.Swap -> Observable.just(PuzzleViewModel.Action.Swap(intent.from, intent.to))
            is PuzzleIntent.Share -> currentViewState.puzzle?.let {
                // Sharing uses the source of the puzzle on screen. With no puzzle the intent
                // produces an empty stream, so nothing happens.
                Observable.just(PuzzleViewModel.Action.Share(it.source))
            } ?: Observable.empty()
            is PuzzleIntent.OneMore -> Observable.just(PuzzleViewModel.Action.OneMore)
            is PuzzleIntent.Help -> Observable.just(PuzzleViewModel.Action.Help)
            is PuzzleIntent.Close -> Observable.just(PuzzleViewModel.Action.Close)
            is PuzzleIntent.ForceClose -> Observable.just(PuzzleViewModel.Action.ForceClose)
        }
    }

    /**
     * concatWith and startWith fix the order of results within one action. Initialize emits
     * NewPuzzle, then Initialized, then the analytics event. OneMore emits Cleared first, so
     * reduce removes the old puzzle and disables help before the new one arrives.
     */
    override fun executeAction(action: Action): Observable<Result> {
        return when (action) {
            is Action.Initialize -> createPuzzle()
                .map(CreatePuzzleMapper)
                .toObservable()
                .concatWith(Observable.just(Result.Initialized))
                .concatWith(Observable.just(PuzzleViewModel.Result.Analytics(Event.PUZZLE_OPENED)))
            is Action.Swap -> Observable.just(Result.Swap(action.from, action.to))
            is Action.Share -> Observable.just<Result>(PuzzleViewModel.Result.Share(action.bitmapSource.intent))
                .concatWith(Observable.just(PuzzleViewModel.Result.Analytics(Event.PUZZLE_SHARED)))
            is Action.OneMore -> createPuzzle()
                .map(OneMorePuzzleMapper)
                .toObservable()
                .startWith(Result.Cleared)
                .concatWith(Observable.just(PuzzleViewModel.Result.Analytics(Event.PUZZLE_ONE_MORE)))
            is Action.Help -> Observable.just(Result.ShowHelp)
            is Action.Close -> Observable.just(Result.ShowCloseWarning)
            is Action.ForceClose -> Observable.just(Result.Exited as Result)
                .concatWith(Observable.just(PuzzleViewModel.Result.Analytics(Event.PUZZLE_EXIT)))
        }
    }

    /**
     * Results that only change the view state, such as NewPuzzle, Swap, Cleared, ShowHelp and
     * Analytics, return null and produce no effect.
     */
    override fun resultToEffect(result: Result): Effect? {
        return when (result) {
            is Result.Initialized -> Effect.NoEffect
            is Result.Share -> Effect.SendShareIntent(result.intent)
            is Result.ShowCloseWarning -> Effect.ShowCloseWarning
            is Result.Exited -> Effect.Close
            is Result.GenericError -> Effect.GenericError(result.throwable)
            else -> null
        }
    }

    /**
     * Apart from reducing state, this method sends analytics, both for Analytics results and when
     * a swap completes the puzzle.
     */
    override fun reduce(result: Result, currentViewState: PuzzleViewState): PuzzleViewState {
        return when (result) {
            is Result.NewPuzzle -> currentViewState.copy(puzzle = result.puzzle, helpEnabled = true)
            is Result.Cleared -> currentViewState.copy(puzzle = null, helpEnabled = false)
            is Result.Swap -> {
                // The swap is applied to a copy of the puzzle, and the state is then rebuilt
                // around that copy. If there is no puzzle, the state keeps puzzle = null.
                val puzzle = currentViewState.puzzle?.copy()
                puzzle?.swap(result.from, result.to)

                // Once the puzzle is solved, help is switched off along with the completion event.
                if (puzzle?.isSolved() == true) {
                    trackEvent(Event.PUZZLE_COMPLETED)
                    currentViewState.copy(puzzle = puzzle, helpEnabled = false)
                } else {
                    currentViewState.copy(puzzle = puzzle)
                }
            }
            is Result.ShowHelp -> {
                // Marks the first piece that is not yet placed, in the copy and in the current puzzle
                val helpedPuzzle = currentViewState.puzzle?.copy()?.also { copy ->
                    copy.pieces.firstOrNull { !it.isPlaced }?.also { piece ->
                        piece.isPlaced = true
                        currentViewState.puzzle.pieceAt(piece.index).isPlaced = true
                    }
                }

                currentViewState.copy(puzzle = helpedPuzzle, helpEnabled = false)
            }
            is Result.Analytics -> {
                // Analytics results leave the state unchanged and only report the event.
                trackEvent(result.event); currentViewState
            }
            else -> currentViewState
        }
    }

    /**
     * Every error is wrapped into GenericError, which resultToEffect turns into an
     * Effect.GenericError.
     */
    override fun errorToResult(throwable: Throwable): Result.GenericError {
        return Result.GenericError(throwable)
    }

    private fun createPuzzle(): Single<app.puzzle.Puzzle> {
        return bitmapProvider.get()
            .flatMap { suppliedBitmap ->
                Single.just(suppliedBitmap.bitmap)
                    .map { cropToRatio(it) }
                    .map {
                        // Tile sizes use integer division, so leftover pixels on the right and
                        // bottom edges are dropped. For example, a width of 1003 with 4 columns
                        // gives 250-pixel tiles covering only 1000 pixels.
                        val tileSize = computeTileSize(it)

                        val pieces = mutableListOf<PuzzlePiece>()

                        // Tiles are cut row by row, and each one receives its row-major position
                        // as pieces.size. With 3 columns, row 1 column 2 gets 5.
                        repeat(rows) { row ->
                            repeat(columns) { column ->
                                val bitmap = Bitmap.createBitmap(
                                    it,
                                    column * tileSize.width(),
                                    row * tileSize.height(),
                                    tileSize.width(),
                                    tileSize.height()
                                )
                                pieces.add(PuzzlePiece(bitmap, pieces.size, pieces.size))
                            }
                        }

                        // Shuffling happens only after all tiles are cut, so the positions given
                        // at construction follow the unshuffled order.
                        pieces.shuffle()
                        // Each piece's index is reset to its slot in the shuffled list.
                        pieces.forEachIndexed { index, piece -> piece.index = index }

                        val info = PuzzleInfo(rows, columns, it.ratio(), it.isLandscape())
                        Puzzle(pieces, info, suppliedBitmap)
                    }
            }
    }

    // Crops the centre of the bitmap so that its aspect ratio does not exceed the configured one
    private fun cropToRatio(bitmap: Bitmap): Bitmap {
        var result = bitmap
        // Cropping only happens when the bitmap's ratio exceeds the configured one, and only the
        // longer side is cut around the centre. For example, a landscape bitmap 2000 high with
        // ratio 1.5 keeps a width of 3000. If its width is 4000, the crop starts at x = (4000 −
        // 3000) / 2 = 500.
        if (bitmap.ratio() > ratio) {
            if (bitmap.isLandscape()) {
                val croppedWidth = (bitmap.height * ratio).toInt()
                result = Bitmap.createBitmap(bitmap, (bitmap.width - croppedWidth) / 2, 0, croppedWidth, bitmap.height)
            } else {
                val croppedHeight = (bitmap.width * ratio).toInt()
                result = Bitmap.createBitmap(bitmap, 0, (bitmap.height - croppedHeight) / 2, bitmap.width, croppedHeight)
            }
        }
        return result
    }

    /**
     * Each tile gets bitmap.width / columns by bitmap.height / rows pixels.
     */
    private fun computeTileSize(bitmap: Bitmap) = IntSize(bitmap.width / columns, bitmap.height / rows)

    private fun trackEvent(event: Event) {
        analytics.trackEvent(event)
    }

    /**
     * Actions are the internal commands produced from intents and consumed by executeAction.
     */
    sealed class Action {
        object Initialize : Action()
        object OneMore : Action()
        object Help : Action()
        object Close : Action()
        object ForceClose : Action()
        data class Share(val bitmapSource: BitmapSource) : Action()
        data class Swap(val from: Int, val to: Int) : Action()
    }

    /**
     * Results feed both reduce and resultToEffect, so one result can change the state, trigger an
     * effect, or do neither.
     */
    sealed class Result {
        object Initialized : Result()
        object Cleared : Result()
        object ShowHelp : Result()
        object ShowCloseWarning : Result()
        object Exited : Result()
        data class NewPuzzle(val puzzle: app.puzzle.Puzzle) : Result()
        data class Swap(val from: Int, val to: Int) : Result()
        data class Share(val intent: Intent) : Result()
        data class Analytics(val event: Event) : Result()
        data class GenericError(val throwable: Throwable) : Result()
    }

    /**
     * Effects are one-off signals for the screen, apart from the view state.
     */
    sealed class Effect {
        object NoEffect : Effect()
        object ShowCloseWarning : Effect()
        object Close : Effect()
        data class SendShareIntent(val intent: Intent) : Effect()
        data class GenericError(val throwable: Throwable) : Effect()
    }

    /**
     * Both mappers wrap the created puzzle in a NewPuzzle result. One serves Initialize and the
     * other serves OneMore.
     */
    private object CreatePuzzleMapper : Function<app.puzzle.Puzzle, Result> {
        override fun apply(it: app.puzzle.Puzzle): Result = Result.NewPuzzle(it)
    }

    private object OneMorePuzzleMapper : Function<app.puzzle.Puzzle, Result> {
        override fun apply(it: app.puzzle.Puzzle): Result = Result.NewPuzzle(it)
    }
}
