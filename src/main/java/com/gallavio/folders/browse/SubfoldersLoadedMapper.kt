/*
 * Pairs a loaded subfolder list with the path its SetCurrentPath action asked for, giving a Loaded
 * result; any other action type makes apply throw ClassCastException.
 */
package com.gallavio.folders.browse

import com.gallavio.folders.FoldersViewRepository
import io.reactivex.functions.Function

class SubfoldersLoadedMapper(
    private val action: FolderBrowserStore.Action
) : Function<List<FoldersViewRepository.FolderItem>, FolderBrowserStore.Result> {

    override fun apply(entries: List<FoldersViewRepository.FolderItem>) =
        FolderBrowserStore.Result.Loaded(
            entries = entries,
            currentPath = (action as FolderBrowserStore.Action.SetCurrentPath).folderPath
        )
}
