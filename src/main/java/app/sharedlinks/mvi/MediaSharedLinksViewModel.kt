/*
 * Drives the shared-links screen as an intent, action, result and state pipeline built on
 * BaseViewModel. intentToAction reads the current ViewState to decide whether an intent becomes
 * zero, one or two actions. executeAction turns each action into a stream of results from the
 * repository or the share chooser. reduce folds each result into an immutable ViewState, and
 * resultToEffect sends only error results on as one-off effects. Errors thrown by a stream are
 * converted by errorToResult or errorResultFor.
 */
package app.sharedlinks.mvi

import app.sharedlinks.MediaSharedLinksRepository
import com.gallavio.client.share.intent.impl.ShareLinkWithChooser
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.sapi.Pagination
import com.gallavio.sapi.SAPIException
import com.gallavio.util.mvi.BaseViewModel
import com.gallavio.util.observableOf
import io.reactivex.Completable
import io.reactivex.Observable

class MediaSharedLinksViewModel(
    private val repository: MediaSharedLinksRepository,
    private val shareLinkWithChooser: ShareLinkWithChooser
) : BaseViewModel<MediaSharedLinksViewModel.Intent, MediaSharedLinksViewModel.ViewState, MediaSharedLinksViewModel.Action, MediaSharedLinksViewModel.Result, MediaSharedLinksViewModel.Effect>() {

    override fun initialViewState() = ViewState.initial()

    override fun intentToAction(intent: Intent, currentViewState: ViewState): Observable<Action> =
        when (intent) {
            is Intent.Initialize -> {
                // An offline start issues no load and only records the offline status; the
                // reconnect branch under NetworkStatusChanged later issues the load.
                if (intent.isConnected) Observable.just(Action.Load)
                else Observable.just(Action.NetworkStatusChanged(false))
            }
            is Intent.Refresh -> {
                // Only Action.Load sets isLoading, through its leading Loading result, so a
                // refresh is dropped while a full load is in flight.
                if (!currentViewState.isLoading) {
                    Observable.just(Action.Load)
                } else {
                    Observable.empty<Action>()
                }
            }
            is Intent.LoadMore -> {
                // The next cursor is derived from the links already held, so with no further page
                // the intent emits nothing and no request is made.
                val lastCursor = if (Pagination.hasNext(currentViewState.mediaSharedLinks)) {
                    Pagination.nextCursor(currentViewState.mediaSharedLinks)
                } else {
                    null
                }

                lastCursor?.let {
                    Observable.just(Action.LoadMoreLinks(it))
                } ?: Observable.empty<Action>()
            }
            is Intent.DeleteLink -> {
                Observable.just(Action.DeleteLink(intent.mediaSharedLink))
            }
            is Intent.ShareLink -> {
                Observable.just(Action.ShareLink(intent.mediaSharedLink))
            }
            is Intent.NetworkStatusChanged -> {
                // A load is chained only on a transition from offline to online. For example, if
                // the state holds false and the intent carries true, both actions are emitted. If
                // the state already holds true, only the status action is emitted, and the list is
                // not reloaded.
                if (intent.isConnected && !currentViewState.isConnected) {
                    observableOf<Action>(
                        Action.NetworkStatusChanged(intent.isConnected),
                        Action.Load
                    )
                } else {
                    observableOf<Action>(Action.NetworkStatusChanged(intent.isConnected))
                }
            }
        }

    override fun executeAction(action: Action): Observable<Result> =
        when (action) {
            is Action.Load -> {
                loadLinks()
            }
            is Action.LoadMoreLinks -> {
                loadMoreLinks(action.cursor)
            }
            is Action.DeleteLink -> {
                deleteLink(action.mediaSharedLink)
            }
            is Action.ShareLink -> {
                shareLink(action.mediaSharedLink)
            }
            is Action.NetworkStatusChanged -> {
                Observable.just(Result.NetworkStatusChanged(action.isConnected))
            }
        }

    /**
     * The delete Completable emits no items, so the two results are concatenated after it
     * completes. If the delete fails, they are never emitted and errorResultFor supplies the error
     * instead. LinkDeleted records the removed position, and DismissLinkDeleted immediately clears
     * it, so the position appears in exactly one state.
     */
    private fun deleteLink(link: MediaSharedLink): Observable<Result> {
        return repository.deleteSharedLinks(listOf(link.linkId))
            .toObservable<Result>()
            .concatWith(observableOf<Result>(
                Result.LinkDeleted(link),
                Result.DismissLinkDeleted
            ))
    }

    private fun shareLink(mediaSharedLink: MediaSharedLink): Observable<Result> {
        // fromCallable defers opening the chooser until the stream is subscribed.
        // ShareChooserShown follows only if share returns without throwing.
        return Completable.fromCallable { shareLinkWithChooser.share(mediaSharedLink.url) }
            .toObservable<Result>()
            .concatWith(
                observableOf(
                    Result.ShareChooserShown(mediaSharedLink)
                )
            )
    }

    private fun loadLinks(): Observable<Result> {
        // The Loading result is emitted before any repository item, so the state shows loading
        // before the first page replaces the list.
        return repository.getSharedLinks(search = null)
            .map(LinksLoadedMapper)
            .startWith(Result.Loading)
    }

    /**
     * No Loading result is emitted here, so paging never sets isLoading and never blocks a
     * refresh.
     */
    private fun loadMoreLinks(cursor: String): Observable<Result> {
        return repository.getSharedLinks(search = null, cursor = cursor)
            .map(LoadMoreMapper)
    }

    override fun reduce(
        result: Result,
        currentViewState: ViewState
    ): ViewState = when (result) {
        is Result.LinksLoaded -> {
            currentViewState.replaceLinks(result.mediaSharedLinks)
        }
        is Result.LoadedMoreLinks -> {
            currentViewState.appendLinks(result.moreMediaSharedLinks)
        }
        Result.Loading -> {
            currentViewState.startLoading()
        }
        is Result.Error -> {
            // An error only stops the loading flag, and the list is kept. The error itself reaches
            // the view through resultToEffect.
            currentViewState.copy(isLoading = false)
        }
        is Result.LinkDeleted -> {
            currentViewState.removeLink(result.mediaSharedLink)
        }
        Result.DismissLinkDeleted -> {
            currentViewState.clearPositionOfJustDeletedLink()
        }
        is Result.NetworkStatusChanged -> {
            currentViewState.copy(
                isConnected = result.isConnected
            )
        }
        is Result.ShareChooserShown -> {
            // Showing the chooser needs no state change, and this result maps to no effect.
            currentViewState
        }
    }

    /**
     * The code of a SAPIException is used as the error code, and every other throwable maps to a
     * fixed fallback value.
     */
    override fun errorToResult(throwable: Throwable): Result =
        if (throwable is SAPIException) {
            Result.Error(throwable.code)
        } else {
            Result.Error("")
        }

    /**
     * A failed delete always reports the same fixed error code, whatever was thrown. All other
     * actions defer to the base class.
     */
    override fun errorResultFor(action: Action, throwable: Throwable): Result {
        return when (action) {
            is Action.DeleteLink -> Result.Error("shared_link_delete_view_error_code")
            else -> super.errorResultFor(action, throwable)
        }
    }

    /**
     * Only errors become one-off effects, and every other result yields null, which means no
     * effect.
     */
    override fun resultToEffect(result: Result): Effect? {
        return if (result is Result.Error) {
            Effect.Error(result.errorCode)
        } else {
            null
        }
    }

    sealed class Intent {
        data class Initialize(val isConnected: Boolean) : Intent()
        object Refresh : Intent()
        object LoadMore : Intent()
        data class DeleteLink(val mediaSharedLink: MediaSharedLink) : Intent()
        data class ShareLink(val mediaSharedLink: MediaSharedLink) : Intent()
        data class NetworkStatusChanged(val isConnected: Boolean) : Intent()
    }

    sealed class Action {
        object Load : Action()
        data class LoadMoreLinks(val cursor: String) : Action()
        data class DeleteLink(val mediaSharedLink: MediaSharedLink) : Action()
        data class ShareLink(val mediaSharedLink: MediaSharedLink) : Action()
        data class NetworkStatusChanged(val isConnected: Boolean) : Action()
    }

    sealed class Result {
        object Loading : Result()
        class LinksLoaded(val mediaSharedLinks: List<MediaSharedLink>) : Result()
        class LoadedMoreLinks(val moreMediaSharedLinks: List<MediaSharedLink>) : Result()
        data class Error(val errorCode: String) : Result()
        data class LinkDeleted(val mediaSharedLink: MediaSharedLink) : Result()
        object DismissLinkDeleted : Result()
        data class NetworkStatusChanged(val isConnected: Boolean) : Result()
        data class ShareChooserShown(val mediaSharedLink: MediaSharedLink) : Result()
    }

    /**
     * positionOfJustDeletedLink holds the index a link had just before its removal and is null
     * otherwise. isConnected defaults to true, so a start without a network status counts as
     * online.
     */
    data class ViewState(
        val mediaSharedLinks: List<MediaSharedLink>,
        val isLoading: Boolean,
        val positionOfJustDeletedLink: Int?,
        val isConnected: Boolean = true
    ) {

        /**
         * Delegates merging to Pagination.append and ends any loading, because a page has arrived.
         */
        fun appendLinks(moreMediaSharedLinks: List<MediaSharedLink>) =
            copy(
                mediaSharedLinks = Pagination.append(mediaSharedLinks, moreMediaSharedLinks),
                isLoading = false
            )


        fun replaceLinks(mediaSharedLinks: List<MediaSharedLink>) =
            copy(
                mediaSharedLinks = mediaSharedLinks,
                isLoading = false
            )

        fun removeLink(linkDeleted: MediaSharedLink): ViewState {
            // The index is taken before removal. For example, deleting B from [A, B, C] records 1.
            // A link not in the list gives -1, and that value is stored.
            val oldPos = mediaSharedLinks.indexOf(linkDeleted)
            return copy(
                mediaSharedLinks = Pagination.remove(mediaSharedLinks, linkDeleted),
                positionOfJustDeletedLink = oldPos
            )
        }

        fun startLoading(): ViewState = copy(isLoading = true)

        fun clearPositionOfJustDeletedLink(): ViewState = copy(positionOfJustDeletedLink = null)

        companion object {
            // The initial state is empty, not loading and online, which lets Initialize and
            // Refresh issue their first load.
            fun initial() = ViewState(
                emptyList(),
                isLoading = false,
                positionOfJustDeletedLink = null
            )
        }
    }

    sealed class Effect {
        data class Error(val errorCode: String) : Effect()
    }
}
