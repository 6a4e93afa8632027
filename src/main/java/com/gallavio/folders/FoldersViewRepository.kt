package com.gallavio.folders

import com.gallavio.folders.sapi.FolderClient
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.util.verifiedData
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The user's folders on the server, read and made on the io scheduler.
 */
class FoldersViewRepository(private val folderClient: FolderClient) {

    /** A folder: its name, id and whether it is shared. */
    data class FolderItem(val name: String, val folderId: Long, val isShared: Boolean)

    fun getRootFolder(): Single<FolderItem> =
        folderClient.getRootFolder().map { it.verifiedData() }.subscribeOn(Schedulers.io())

    fun getSubfolders(guid: String): Single<List<FolderItem>> =
        folderClient.getSubfolders(guid).map { it.verifiedData() }.subscribeOn(Schedulers.io())

    fun createFolder(name: String, parentId: Long): Single<FolderItem> =
        folderClient.createFolder(BaseApiWrapper(FolderClient.NewFolder(name, parentId)))
            .map { it.verifiedData() }.subscribeOn(Schedulers.io())
}
