/*
 * Wraps a further page of folders in a MoreFolders result for loadMoreFolders, which reduce
 * appends to sharedFolders.
 */
package com.gallavio.folders.links

import com.gallavio.folders.FoldersViewRepository

import io.reactivex.functions.Function

internal object MoreItemsMapper : Function<List<FoldersViewRepository.Item>, FolderLinksViewModel.ViewResult> {
    override fun apply(moreItems: List<FoldersViewRepository.Item>): FolderLinksViewModel.ViewResult =
        FolderLinksViewModel.ViewResult.MoreFolders(moreItems)
}
