/*
 * Converts the repository's root folder item into a SetCurrentPath action, using a path built by
 * FolderPath.fromEntry from an entry that copies the item's name, folderId and isShared.
 */
package com.gallavio.folders.browse

import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import io.reactivex.functions.Function

object RootEntryMapper :
    Function<FoldersViewRepository.FolderItem, FolderBrowserStore.Action> {

    override fun apply(entry: FoldersViewRepository.FolderItem): FolderBrowserStore.Action =
        FolderBrowserStore.Action.SetCurrentPath(entry.run {
                FolderPath.fromEntry(
                    FolderPathEntry(name, folderId, isShared)
                )
        }

        )
}
