/*
 * Wraps a fetched folder list in a Folders result for loadFolders, which reduce uses to replace
 * sharedFolders.
 */
package com.gallavio.folders.links

import com.gallavio.folders.FoldersViewRepository

import io.reactivex.functions.Function

internal object FoldersMapper : Function<List<FoldersViewRepository.Item>, FolderLinksViewModel.ViewResult> {
    override fun apply(folders: List<FoldersViewRepository.Item>): FolderLinksViewModel.ViewResult =
        FolderLinksViewModel.ViewResult.Folders(folders)
}
