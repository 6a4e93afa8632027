package com.gallavio.folders

/** One folder of a path: its name, id and whether it is shared. */
data class FolderPathEntry(val name: String, val folderId: Long, val isShared: Boolean)
