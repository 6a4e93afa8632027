package com.gallavio.folder.model

/** A folder's link: minutes until it expires (0: never), whether it has a password and allows edits. */
data class FolderLink(val folderid: Long, val expires: Long, val password: Boolean, val allowchanges: Boolean)
