/*
 * An immutable stack of FolderPathEntry values. Every move returns a new FolderPath, and the last
 * entry is the current folder.
 */
package com.gallavio.folders

/**
 * The folders from the root down to the current one. The root has no parent: going up from it
 * stays there.
 */
class FolderPath private constructor(private val entries: List<FolderPathEntry>) {

    /**
     * With one entry or none, the same instance is returned, so the root is never popped. For
     * example, [root, a] gives [root], and [root] gives [root].
     */
    fun pathToParent(): FolderPath = if (entries.size > 1) FolderPath(entries.dropLast(1)) else this

    fun pathToChildFolder(entry: FolderPathEntry): FolderPath = FolderPath(entries + entry)

    /** The id of the current folder; empty for the empty path. */
    fun guid(): String = entries.lastOrNull()?.folderId?.toString() ?: ""

    /** The folders' names, from the root down. */
    override fun toString(): String = entries.joinToString("/") { it.name }

    companion object {
        @JvmStatic
        fun empty() = FolderPath(emptyList())

        @JvmStatic
        fun fromEntry(entry: FolderPathEntry) = FolderPath(listOf(entry))
    }
}
