/*
 * Runs a folder browser as an MVI store. Intents become actions, actions call the repository and
 * emit results, and results are folded into a view state holding the current path, its entries and
 * a loading flag. Every navigation resolves to a SetCurrentPath action, so the path and its
 * entries change together only when a Loaded result arrives. Failed results also yield an Error
 * effect that carries a message key.
 */
package com.gallavio.folders.browse

import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.util.mvi.MviStore
import io.reactivex.Observable

class FolderBrowserStore(
    val repository: FoldersViewRepository
) : MviStore<
        FolderBrowserStore.Intent,
        FolderBrowserStore.ViewState,
        FolderBrowserStore.Action,
        FolderBrowserStore.Result,
        FolderBrowserStore.Effect
        >() {

    override fun initialViewState() = ViewState()

    // Navigation intents read the path from the current view state, so they resolve against the
    // last loaded path. Only LoadRoot goes to the repository, mapping the root item to a
    // SetCurrentPath action.
    override fun intentToAction(intent: Intent, currentViewState: ViewState): Observable<Action> = when (intent) {
        is Intent.LoadRoot ->
            repository.getRootFolder()
                .toObservable()
                .map(RootEntryMapper)

        is Intent.NavigateUp ->
            Observable.just(Action.SetCurrentPath(
                currentViewState
                    .currentPath
                    .pathToParent())
            )

        is Intent.OpenFolder ->
            Observable.just(Action.SetCurrentPath(
                currentViewState
                    .currentPath
                    .pathToChildFolder(intent.folder))
            )

        is Intent.SetPath ->
            Observable.just(Action.SetCurrentPath(
                intent.folderPath
            ))

        is Intent.CreateFolder ->
            Observable.just(Action.CreateSubfolder(
                currentViewState.currentPath, intent.folderName
            ))
    }

    // Each branch emits Loading first through startWith, then one Loaded built from the fetched
    // subfolders. CreateSubfolder discards the creation result and keys both repository calls on
    // the path captured when the intent arrived.
    override fun executeAction(action: Action): Observable<Result> = when (action) {
        is Action.SetCurrentPath ->
            repository
                .getSubfolders(action.folderPath.guid())
                .map(SubfoldersLoadedMapper(action))
                .toObservable()
                .startWith(Result.Loading)

        // Creates the folder, then reloads the subfolders of the current path
        is Action.CreateSubfolder ->
            repository
                .createFolder(action.folderName, action.currentPath.guid().toLong())
                .flatMap { repository.getSubfolders(action.currentPath.guid()) }
                .map(CreatedFolderMapper(action))
                .toObservable()
                .startWith(Result.Loading)
    }

    // Loaded replaces both path and entries, while Loading and Failed only set the flag, so a
    // failed load leaves the previous folder's path and entries in place.
    override fun reduce(result: Result, currentViewState: ViewState) = when (result) {
        is Result.Loaded ->
            currentViewState.copy(
                currentPath = result.currentPath,
                entries = result.entries,
                isLoading = false
            )

        is Result.Loading -> currentViewState.copy(isLoading = true)

        is Result.Failed -> currentViewState.copy(isLoading = false)
    }

    override fun resultToEffect(result: Result): Effect? =
        when (result) {
            is Result.Failed -> Effect.Error(result.messageKey)
            else -> null
        }

    // The throwable is ignored, so every error maps to the same Failed key, which resultToEffect
    // then turns into an Error effect.
    override fun errorToResult(throwable: Throwable): Result =
        Result.Failed("common_something_went_wrong_please_try_again")

    sealed class Intent {
        object LoadRoot : Intent()
        class SetPath(val folderPath: FolderPath) : Intent()
        class OpenFolder(val folder: FolderPathEntry) : Intent()
        class CreateFolder(val folderName: String) : Intent()
        object NavigateUp : Intent()
    }

    sealed class Action {
        class SetCurrentPath(val folderPath: FolderPath) : Action()
        class CreateSubfolder(val currentPath: FolderPath, val folderName: String) : Action()
    }

    sealed class Result {
        object Loading : Result()

        class Loaded(
            val currentPath: FolderPath,
            val entries: List<FoldersViewRepository.FolderItem>
        ) : Result()

        class Failed(
            val messageKey: String
        ) : Result()
    }

    // The defaults start with isLoading true and an empty path, so the view shows loading until
    // the first Loaded result.
    data class ViewState(
        val currentPath: FolderPath = FolderPath.empty(),
        val entries: List<FoldersViewRepository.FolderItem> = emptyList(),
        val isLoading: Boolean = true
    )

    sealed class Effect {
        /**
         * message holds the key passed from Failed, not display text.
         */
        data class Error(val message: String) : Effect()
    }
}
