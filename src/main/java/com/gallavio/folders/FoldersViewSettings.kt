/*
 * Marker objects and empty classes that serve as constructor argument types for
 * FoldersViewRepository.
 */
package com.gallavio.folders

/** Which folders a folders view shows: [FolderLinksFilter], the folders shared by link. */
object FoldersViewSettings {
    object FolderLinksFilter
}

class FoldersViewState

class FoldersViewOptions
