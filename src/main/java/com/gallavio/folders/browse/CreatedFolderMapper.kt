/*
 * Turns the subfolder list reloaded after a folder is created into a Loaded result for the
 * creating action's path; any action other than CreateSubfolder makes apply throw
 * ClassCastException.
 */
package com.gallavio.folders.browse

import com.gallavio.folders.FoldersViewRepository
import io.reactivex.functions.Function

class CreatedFolderMapper(
    private val action: FolderBrowserStore.Action
) : Function<List<FoldersViewRepository.FolderItem>, FolderBrowserStore.Result> {

    override fun apply(entries: List<FoldersViewRepository.FolderItem>) =
        FolderBrowserStore.Result.Loaded(
            entries = entries,
            currentPath = (action as FolderBrowserStore.Action.CreateSubfolder).currentPath
        )
}
