/*
 * Drives the shared-folders links screen as a one-way chain. intentToAction turns each ViewIntent
 * into zero or more ViewActions, using the current ViewState. executeAction turns each action into
 * a stream of ViewResults built from FoldersViewRepository calls. reduce folds each result into a
 * new ViewState, and resultToEffect picks out the results that also become one-shot ViewEffects.
 * Failures become ViewResult.Error through errorToResult, and the small mapper objects and classes
 * in this package build the results for individual repository replies.
 */
package com.gallavio.folders.links

import com.gallavio.client.controller.UnknownSapiVersionException
import com.gallavio.folder.model.FolderLink
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.sapi.Pagination
import com.gallavio.sapi.SAPIException
import com.gallavio.util.mvi.MviViewModel
import com.gallavio.util.observableOf

import io.reactivex.Observable

class FolderLinksViewModel(
    private val repository: FoldersViewRepository
) : MviViewModel<FolderLinksViewModel.ViewIntent, FolderLinksViewModel.ViewState, FolderLinksViewModel.ViewAction, FolderLinksViewModel.ViewResult, FolderLinksViewModel.ViewEffect>() {

    /**
     * sharedFolders grows by appending pages, while each Links result replaces sharedFolderLinks
     * wholesale. Only Loading sets isLoading, and every result except Connection clears it.
     * isConnected defaults to true, and initialViewState keeps that default.
     */
    data class ViewState(
        val sharedFolders: List<FoldersViewRepository.Item>,
        val sharedFolderLinks: List<FolderLink> = emptyList<FolderLink>(),
        val isLoading: Boolean,
        val isConnected: Boolean = true
    )

    /**
     * reduce handles every subclass; Links, Error, OfficeCollaboration, Password, Link and
     * Expiration also yield an effect in resultToEffect.
     */
    sealed class ViewResult {
        object Loading : ViewResult()

        class Connection(val connected: Boolean) : ViewResult()

        class Folders(val folders: List<FoldersViewRepository.Item>) : ViewResult()

        class MoreFolders(val moreItems: List<FoldersViewRepository.Item>) : ViewResult()

        class Links(val links: List<FolderLink>) : ViewResult()

        class Password(val password: String) : ViewResult()

        class Expiration(val expirationDays: Long) : ViewResult()

        class OfficeCollaboration(val enabled: Boolean) : ViewResult()

        class Link(val link: String) : ViewResult()

        class Error(val errorCode: String) : ViewResult()
    }

    /**
     * Produced only by resultToEffect and never stored in ViewState, so each one carries its whole
     * payload.
     */
    sealed class ViewEffect {

        data class DisplayLinkItems(val links: List<FolderLink>) : ViewEffect()

        data class Error(val message: String) : ViewEffect()

        data class SaveExpirationDays(val expirationDays: Long) : ViewEffect()

        data class SaveMSOfficeCollaboration(val enabled: Boolean) : ViewEffect()

        data class SavePassword(val password: String) : ViewEffect()

        data class ShareLink(val link: String) : ViewEffect()
    }

    /**
     * Commands built by intentToAction; folderId stays a String until DeleteFolder or RenameFolder
     * parse it with toLong in executeAction.
     */
    sealed class ViewAction {
        object Connected : ViewAction()

        object Refresh : ViewAction()

        class LoadMoreLinks(val cursor: String) : ViewAction()

        class RetrieveLinks(val folderId: String) : ViewAction()

        class DeleteFolder(val folderId: String) : ViewAction()

        class RenameFolder(val folderId: String, val folderName: String) : ViewAction()

        class ShareFolder(val folderId: String) : ViewAction()

        class SetPassword(val folderId: String, val password: String) : ViewAction()

        class SetExpiration(val folderId: String, val expirationDays: Long) : ViewAction()

        class SetOfficeCollaboration(val folderId: String, val enabled: Boolean) : ViewAction()

        class DeleteLink(val folderId: String) : ViewAction()

        class ConnectionState(val connected: Boolean) : ViewAction()
    }

    /**
     * Inputs from the view; none is executed directly, each is first translated by intentToAction.
     */
    sealed class ViewIntent {
        class Connect(val connected: Boolean) : ViewIntent()

        class ConnectionChanged(val connected: Boolean) : ViewIntent()

        object Reload : ViewIntent()

        object LoadMore : ViewIntent()

        class RemoveLink(val folderId: String) : ViewIntent()

        class DeleteFolder(val folderId: String) : ViewIntent()

        class RenameFolder(val folderId: String, val folderName: String) : ViewIntent()

        class ShareFolder(val folderId: String) : ViewIntent()

        class SetPassword(val folderId: String, val password: String) : ViewIntent()

        class SetExpiration(val folderId: String, val expirationDays: Long) : ViewIntent()

        class SetOfficeCollaboration(val folderId: String, val enabled: Boolean) : ViewIntent()

        class DeleteLink(val folderId: String) : ViewIntent()
    }

    /**
     * Starts with no folders, no links and not loading, with isConnected left at its default of
     * true.
     */
    override fun initialViewState() =
        ViewState(emptyList(), emptyList(), false)

    /**
     * For example, ConnectionChanged(true) while isConnected is false yields ConnectionState(true)
     * then Connected, which reloads the folders; when already connected, or when going offline,
     * only the connection flag changes. Reload is dropped while isLoading is true. SetPassword,
     * SetExpiration and SetOfficeCollaboration each list RetrieveLinks for the same folder after
     * the change itself, and RemoveLink maps straight to RetrieveLinks.
     */
    override fun intentToAction(intent: ViewIntent, currentViewState: ViewState): Observable<ViewAction> =
        when (intent) {
            is ViewIntent.Connect ->
                if (intent.connected) Observable.just(ViewAction.Connected)
                else Observable.just(ViewAction.ConnectionState(false))
            is ViewIntent.ConnectionChanged ->
                if (intent.connected && !currentViewState.isConnected) observableOf(
                    ViewAction.ConnectionState(intent.connected),
                    ViewAction.Connected
                )
                else observableOf(ViewAction.ConnectionState(intent.connected))
            is ViewIntent.Reload ->
                if (!currentViewState.isLoading) Observable.just(ViewAction.Refresh)
                else Observable.empty()
            is ViewIntent.LoadMore ->
                if (Pagination.hasNext(currentViewState.sharedFolders)) {
                    // hasNext alone does not guarantee a cursor; with no cursor the intent emits
                    // nothing.
                    val nextCursor = Pagination.nextCursor(
                        currentViewState.sharedFolders
                    )

                    // A null cursor yields no action at all, so LoadMore becomes a no-op.
                    if (nextCursor == null) Observable.empty()

                    else
                        Observable.just(ViewAction.LoadMoreLinks(nextCursor))
                }

                else Observable.empty()
            is ViewIntent.RemoveLink ->
                Observable.just(ViewAction.RetrieveLinks(intent.folderId))
            is ViewIntent.DeleteFolder ->
                Observable.just(ViewAction.DeleteFolder(intent.folderId))
            is ViewIntent.RenameFolder ->
                Observable.just(ViewAction.RenameFolder(intent.folderId, intent.folderName))
            is ViewIntent.ShareFolder ->
                Observable.just(ViewAction.ShareFolder(intent.folderId))
            is ViewIntent.SetPassword ->
                observableOf(
                    ViewAction.SetPassword(intent.folderId, intent.password),
                    ViewAction.RetrieveLinks(intent.folderId)
                )
            is ViewIntent.SetExpiration ->
                observableOf(
                    ViewAction.SetExpiration(intent.folderId, intent.expirationDays),
                    ViewAction.RetrieveLinks(intent.folderId)
                )
            is ViewIntent.SetOfficeCollaboration ->
                observableOf(
                    ViewAction.SetOfficeCollaboration(intent.folderId, intent.enabled),
                    ViewAction.RetrieveLinks(intent.folderId)
                )
            is ViewIntent.DeleteLink ->
                Observable.just(ViewAction.DeleteLink(intent.folderId))
        }

    /**
     * Connected and Refresh both run a full loadFolders; LoadMoreLinks fetches a page without a
     * Loading result; RetrieveLinks emits Loading before the links. DeleteFolder and RenameFolder
     * parse folderId with toLong, which throws NumberFormatException for a non-numeric id while
     * this method is still building the stream. DeleteLink reloads via andThen only after the
     * delete completes. The three setters pass their reply through mappers that carry the action,
     * so their results echo the requested values.
     */
    @Throws(UnknownSapiVersionException::class)
    override fun executeAction(action: ViewAction): Observable<ViewResult> =
        when (action) {
            is ViewAction.Connected ->
                loadFolders()
            is ViewAction.Refresh ->
                loadFolders()
            is ViewAction.LoadMoreLinks ->
                loadMoreFolders(
                    action.cursor
                )
            is ViewAction.RetrieveLinks ->
                repository.retrieveFolderLinks(action.folderId)
                    .flatMapObservable(DisplayLinksMapper)
                    .startWith(ViewResult.Loading)
            is ViewAction.DeleteFolder ->
                repository.deleteFolder(action.folderId.toLong())
                    .toObservable()
                    .flatMap {
                        // flatMap runs this reload once for each item the delete stream emits; if
                        // it emits none, nothing is reloaded.
                        loadFolders()
                    }
            is ViewAction.RenameFolder ->
                repository.renameFolder(action.folderId.toLong(), action.folderName)
                    .toObservable()
                    .flatMap {
                        // Same pattern as delete: a full reload per emitted item, so the new name
                        // appears only once the list is fetched again.
                        loadFolders()
                    }
            is ViewAction.ShareFolder ->
                repository.getLink(action.folderId)
                    .flatMapObservable(ShareLinkMapper)
            is ViewAction.DeleteLink ->
                repository.deleteLink(action.folderId)
                    .andThen(loadFolders())
            is ViewAction.SetPassword ->
                repository.setPassword(action.folderId, action.password)
                    .flatMapObservable(PasswordMapper(action))
            is ViewAction.SetExpiration ->
                repository.setExpiration(action.folderId, action.expirationDays)
                    .flatMapObservable(ExpirationMapper(action))
            is ViewAction.SetOfficeCollaboration ->
                repository.setMSOfficeCollaboration(action.folderId, action.enabled)
                    .flatMapObservable(OfficeCollaborationMapper(action))
            is ViewAction.ConnectionState ->
                Observable.just(ViewResult.Connection(action.connected))
        }

    /**
     * Folders replaces the list, MoreFolders appends through Pagination.append, and Links replaces
     * sharedFolderLinks. Password, Expiration, OfficeCollaboration, Link and Error only clear
     * isLoading, since their data goes out as effects. Connection changes isConnected alone and
     * leaves isLoading as it was. Example: Loading then Folders([a, b]) leaves isLoading false
     * with two folders; a following MoreFolders result merges its items into those two through
     * Pagination.append.
     */
    override fun reduce(result: FolderLinksViewModel.ViewResult, currentViewState: FolderLinksViewModel.ViewState): FolderLinksViewModel.ViewState {
        return when (result) {
            is ViewResult.Loading ->
                currentViewState.copy(isLoading = true)
            is ViewResult.Connection ->
                currentViewState.copy(isConnected = result.connected)
            is ViewResult.Folders ->
                currentViewState.copy(isLoading = false, sharedFolders = result.folders)
            is ViewResult.MoreFolders ->
                currentViewState.copy(isLoading = false, sharedFolders = Pagination.append(
                    currentViewState.sharedFolders,
                    result.moreItems
                ))
            is ViewResult.Links ->
                currentViewState.copy(isLoading = false, sharedFolderLinks = result.links)
            is ViewResult.Error -> currentViewState.copy(isLoading = false)
            is ViewResult.Password -> currentViewState.copy(isLoading = false)
            is ViewResult.Expiration -> currentViewState.copy(isLoading = false)
            is ViewResult.OfficeCollaboration -> currentViewState.copy(isLoading = false)
            is ViewResult.Link -> currentViewState.copy(isLoading = false)
        }
    }

    /**
     * Only SAPIException supplies a code; any other throwable gives an Error with a blank code,
     * and the Error effect then carries a blank message.
     */
    override fun errorToResult(throwable: Throwable): ViewResult =
        ViewResult.Error(if (throwable is SAPIException) throwable.code else "")


    /**
     * Map view results to effects
     * @param result [ViewResult] to convert
     * @return [ViewEffect] if it is needed, null otherwise
     */
    override fun resultToEffect(result: ViewResult): ViewEffect? =
        when (result) {
            is ViewResult.Links -> ViewEffect.DisplayLinkItems(result.links)
            is ViewResult.Error -> ViewEffect.Error(result.errorCode)
            is ViewResult.OfficeCollaboration -> ViewEffect.SaveMSOfficeCollaboration(result.enabled)
            is ViewResult.Password -> ViewEffect.SavePassword(result.password)
            is ViewResult.Link -> ViewEffect.ShareLink(result.link)
            is ViewResult.Expiration -> ViewEffect.SaveExpirationDays(result.expirationDays)
            else -> null
        }

    /**
     * Emits Loading first so reduce sets isLoading, then a Folders result that replaces
     * sharedFolders; it calls getLinkedFolders with no cursor, unlike loadMoreFolders.
     */
    private fun loadFolders(): Observable<ViewResult> =
        repository.getLinkedFolders()
            .map(FoldersMapper)
            .toObservable()
            .startWith(ViewResult.Loading)

    /**
     * Emits no Loading, so isLoading stays as it is until the MoreFolders result clears it; the
     * page is appended, not replaced.
     */
    private fun loadMoreFolders(cursor: String): Observable<ViewResult> =
        repository.getLinkedFolders(cursor)
            .map(MoreItemsMapper)
            .toObservable()
}
