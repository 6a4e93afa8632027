/*
 * Runs a manual backup screen as an MVI view model, where the user browses media buckets, picks
 * items and uploads them. Each intent becomes actions, sometimes depending on the current view
 * state. Executing an action yields results, with bucket loading, item loading and upload run on
 * the io scheduler. reduce folds each result into the next view state, and resultToEffect turns
 * exit and error results into one-off effects. The selection exists only in ShowItems, so
 * selection results change nothing in any other state.
 */
package com.gallavio.manualbackup

import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsMonitor
import com.gallavio.util.mvi.MviViewModel
import com.gallavio.util.observableOf
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ManualBackupViewModel(
    private val mediaStoreProvider: MediaStoreProvider,
    private val mediaStoreUploader: MediaStoreUploader,
    private val analytics: AnalyticsMonitor
) : MviViewModel<ManualBackupViewModel.Intent, ManualBackupViewModel.ViewState, ManualBackupViewModel.Action, ManualBackupViewModel.Result, ManualBackupViewModel.Effect>() {

    /**
     * ScreenOpened maps to two actions, UploadClicked to two or none, and each other intent to
     * exactly one.
     */
    sealed class Intent {
        object ScreenOpened : Intent()
        data class BucketClicked(val bucket: MediaStoreBucket) : Intent()
        data class ItemClicked(val item: MediaStoreItem) : Intent()
        object SelectAll : Intent()
        object SelectNone : Intent()
        object BackPressed : Intent()
        object UploadClicked : Intent()
    }

    sealed class Action {
        object LoadBuckets : Action()
        data class BucketClicked(val bucket: MediaStoreBucket) : Action()
        data class ItemClicked(val item: MediaStoreItem) : Action()
        object SelectAll : Action()
        object SelectNone : Action()
        data class Upload(val items: List<MediaStoreItem>) : Action()
        data class Exit(val uploadedItemsCount: Int) : Action()
        data class Analytics(val event: Event) : Action()
    }

    sealed class Result {
        object Loading : Result()
        data class ShowBuckets(val buckets: List<MediaStoreBucket>) : Result()
        data class ShowItems(val items: List<MediaStoreItem>) : Result()
        data class ItemClicked(val item: MediaStoreItem) : Result()
        object SelectAll : Result()
        object SelectNone : Result()
        data class Exit(val uploadedItemsCount: Int) : Result()
        data class GenericError(val throwable: Throwable) : Result()
    }

    /**
     * Only ShowItems carries a selection, and a fresh ShowItems starts with an empty one.
     */
    sealed class ViewState {
        object LoadingState : ViewState()
        data class ShowBuckets(val buckets: List<MediaStoreBucket>) : ViewState()
        data class ShowItems(val items: List<MediaStoreItem>, val selected: List<MediaStoreItem>) : ViewState()

        companion object {
            val loadingState: ViewState
                get() = LoadingState
        }
    }

    /**
     * Effects carry no screen state; they leave the view state untouched.
     */
    sealed class Effect {
        data class Exit(val uploadedItemsCount: Int) : Effect()
        data class GenericError(val throwable: Throwable) : Effect()
    }

    override fun initialViewState(): ViewState = ViewState.loadingState

    override fun intentToAction(intent: Intent, currentViewState: ViewState): Observable<Action> =
        when (intent) {
            // Opening the screen yields two actions: one tracks the screen event and one loads the
            // buckets.
            Intent.ScreenOpened -> observableOf(Action.Analytics(Event.MANUAL_BACKUP_SCREEN), Action.LoadBuckets)
            is Intent.BucketClicked -> Observable.just(Action.BucketClicked(intent.bucket))
            is Intent.ItemClicked -> Observable.just(Action.ItemClicked(intent.item))
            Intent.SelectAll -> Observable.just(Action.SelectAll)
            Intent.SelectNone -> Observable.just(Action.SelectNone)
            // Only the ShowItems state holds a selection, so the intent yields no action anywhere
            // else. The exit count is the selection size at the moment of the click, e.g. 3
            // selected items give Exit(3), regardless of how the upload later ends.
            Intent.UploadClicked -> if (currentViewState is ViewState.ShowItems) {
                val selectedItems = currentViewState.selected
                observableOf(Action.Upload(selectedItems), Action.Exit(selectedItems.size))
            } else {
                Observable.empty()
            }
            // In the bucket list or while loading, back leaves the screen with a count of zero.
            Intent.BackPressed -> when (currentViewState) {
                // A selection is cleared first; without one, go back to the buckets.
                is ViewState.ShowItems -> if (currentViewState.selected.isEmpty()) Observable.just(Action.LoadBuckets) else Observable.just(Action.SelectNone)
                else -> Observable.just(Action.Exit(uploadedItemsCount = 0))
            }
        }

    /**
     * Upload yields no result, because the uploader's Unit return is flatMapped to an empty
     * stream, so only its completion or error is observed.
     */
    override fun executeAction(action: Action): Observable<Result> = when (action) {
        // fromCallable defers getBuckets until subscription, and subscribeOn runs it on the io
        // scheduler. startWith puts Loading ahead of the buckets so the view shows the loading
        // state during the fetch.
        Action.LoadBuckets -> Observable.fromCallable { mediaStoreProvider.getBuckets() }
            .map(BucketsToResult)
            .startWith(Result.Loading)
            .subscribeOn(Schedulers.io())
        is Action.BucketClicked -> Observable.fromCallable { mediaStoreProvider.getItems(action.bucket) }
            .map(ItemsToResult)
            .startWith(Result.Loading)
            .subscribeOn(Schedulers.io())
        is Action.ItemClicked -> Observable.just(Result.ItemClicked(action.item))
        Action.SelectAll -> Observable.just(Result.SelectAll)
        Action.SelectNone -> Observable.just(Result.SelectNone)
        is Action.Upload -> Observable.fromCallable { mediaStoreUploader.upload(action.items) }
            .flatMap(EmptyCompletion)
            .subscribeOn(Schedulers.io())
        is Action.Exit -> Observable.just(Result.Exit(action.uploadedItemsCount))
        is Action.Analytics -> {
            // The event is tracked right when executeAction is called, not on subscription, and no
            // result follows.
            analytics.trackEvent(action.event)
            Observable.empty()
        }
    }

    /**
     * Loading replaces any state, dropping a selection, and newly shown items always start with an
     * empty selection.
     */
    override fun reduce(result: Result, currentViewState: ViewState): ViewState = when (result) {
        Result.Loading -> ViewState.LoadingState
        is Result.ShowBuckets -> ViewState.ShowBuckets(result.buckets)
        is Result.ShowItems -> ViewState.ShowItems(result.items, ArrayList())
        is Result.ItemClicked ->
            // Toggle its inclusion
            if (currentViewState is ViewState.ShowItems) {
                with(currentViewState) {
                    // Clicking toggles by equality, e.g. with [a] selected, clicking b gives [a,
                    // b] and then clicking a gives [b].
                    if (selected.contains(result.item))
                        copy(selected = selected - result.item)
                    else
                        copy(selected = selected + result.item)
                }
            } else {
                currentViewState
            }
        Result.SelectAll -> {
            // Select all items
            if (currentViewState is ViewState.ShowItems) {
                // toList makes a separate list, so selected does not share the list instance of
                // items.
                currentViewState.copy(selected = currentViewState.items.toList())
            } else {
                currentViewState
            }
        }
        Result.SelectNone -> {
            if (currentViewState is ViewState.ShowItems) {
                currentViewState.copy(selected = emptyList())
            } else {
                currentViewState
            }
        }
        else -> {
            // Exit and GenericError leave the view state as is; they surface only as effects.
            currentViewState
        }
    }

    /**
     * Only GenericError and Exit produce effects; every other result maps to null.
     */
    override fun resultToEffect(result: Result): Effect? = when (result) {
        is Result.GenericError -> Effect.GenericError(result.throwable)
        is Result.Exit -> Effect.Exit(result.uploadedItemsCount)
        else -> null
    }

    override fun errorToResult(throwable: Throwable): Result = Result.GenericError(throwable)

    /**
     * These function objects are the mappers used in executeAction, each wrapping a fetched list
     * in its matching result.
     */
    private object BucketsToResult : Function<List<MediaStoreBucket>, Result> {
        override fun apply(buckets: List<MediaStoreBucket>): Result = Result.ShowBuckets(buckets)
    }

    private object ItemsToResult : Function<List<MediaStoreItem>, Result> {
        override fun apply(items: List<MediaStoreItem>) = Result.ShowItems(items)
    }

    /**
     * Discards the uploader's Unit and emits nothing, so an upload produces no result.
     */
    private object EmptyCompletion : Function<Unit, ObservableSource<out Result>> {
        override fun apply(it: Unit): ObservableSource<out Result> = Observable.empty()
    }
}
