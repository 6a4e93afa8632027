/*
 * Wraps FolderClient calls so each one returns only the verified data of its wrapped answer,
 * subscribed on the io scheduler. Calls that send a body wrap it in BaseApiWrapper first. The
 * three link settings all go through changeLink, each sending a LinkChange with just one field
 * set.
 */
package com.gallavio.folders

import com.gallavio.client.controller.ServerCaps
import com.gallavio.folder.model.FolderLink
import com.gallavio.folders.sapi.FolderClient
import com.gallavio.folders.sapi.FolderClient.LinkChange
import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.Page
import com.gallavio.sapi.util.verifiedData
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The user's folders and their links on the server, read and changed on the io scheduler.
 */
class FoldersViewRepository(private val folderClient: FolderClient) {

    /** The repository of the folders shared by link. */
    constructor(
        filter: FoldersViewSettings.FolderLinksFilter, state: FoldersViewState, options: FoldersViewOptions,
        mediaClient: MediaSapiClient, folderClient: FolderClient, caps: ServerCaps
    ) : this(folderClient)

    /** A folder: its name, id and whether it is shared. */
    data class FolderItem(val name: String, val folderId: Long, val isShared: Boolean)

    /** A folder shared by link. */
    data class Item(val name: String, val folderId: Long)

    /**
     * Every call is lazy: nothing is sent until the returned Single is subscribed, and each
     * subscription sends a new request.
     */
    fun getRootFolder(): Single<FolderItem> = folderClient.getRootFolder().data()

    fun getSubfolders(guid: String): Single<List<FolderItem>> = folderClient.getSubfolders(guid).data()

    fun createFolder(name: String, parentId: Long): Single<FolderItem> =
        folderClient.createFolder(BaseApiWrapper(FolderClient.NewFolder(name, parentId))).data()

    /**
     * The Single yields the server's FolderItem for the deleted folder; it does not simply
     * complete.
     */
    fun deleteFolder(folderId: Long): Single<FolderItem> = folderClient.deleteFolder(folderId).data()

    fun renameFolder(folderId: Long, name: String): Single<FolderItem> =
        folderClient.renameFolder(folderId, BaseApiWrapper(FolderClient.NewName(name))).data()

    /** A page of the folders shared by link, which knows the cursor of the next. */
    fun getLinkedFolders(cursor: String? = null): Single<List<Item>> =
        folderClient.getLinkedFolders(cursor).data().map { Page(it.items, it.nextCursor) }

    fun retrieveFolderLinks(folderId: String): Single<List<FolderLink>> = folderClient.getLinks(folderId).data()

    /**
     * This is a POST, so asking for the link also creates it when the folder has none.
     */
    fun getLink(folderId: String): Single<String> = folderClient.getLink(folderId).data()

    /**
     * The string the server returns is dropped, and only success or failure is passed on.
     */
    fun deleteLink(folderId: String): Completable = folderClient.deleteLink(folderId).data().ignoreElement()

    fun setPassword(folderId: String, password: String): Single<String> =
        changeLink(folderId, LinkChange(password = password))

    fun setExpiration(folderId: String, minutes: Long): Single<String> =
        changeLink(folderId, LinkChange(expirationDays = minutes))

    fun setMSOfficeCollaboration(folderId: String, enabled: Boolean): Single<String> =
        changeLink(folderId, LinkChange(allowchanges = enabled))

    private fun changeLink(folderId: String, change: LinkChange): Single<String> =
        folderClient.changeLink(folderId, BaseApiWrapper(change)).data()

    /**
     * Running verifiedData inside map turns anything it throws into an error of the Single.
     * subscribeOn starts the request on an io thread, whichever thread subscribes.
     */
    private fun <T> Single<BaseApiWrapper<T>>.data(): Single<T> = map { it.verifiedData() }.subscribeOn(Schedulers.io())
}
