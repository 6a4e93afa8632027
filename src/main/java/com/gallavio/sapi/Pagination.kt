/*
 * Keeps a list's next-page cursor across appends and removals by rebuilding a Page each time.
 */
package com.gallavio.sapi

/**
 * Lists read from the server page by page: a page is a [Page], which knows the cursor of the next
 * one; any other list has no next page.
 */
object Pagination {

    fun <T> hasNext(list: List<T>): Boolean = nextCursor(list) != null

    fun <T> nextCursor(list: List<T>): String? = (list as? Page<T>)?.nextCursor

    /** The list followed by the next page, which gives the cursor of the page after. */
    fun <T> append(list: List<T>, next: List<T>): List<T> = Page(list + next, nextCursor(next))

    /**
     * Removes only the first equal item and keeps the list's own cursor: removing b from [a, b, b]
     * with cursor "c" gives [a, b] with "c".
     */
    fun <T> remove(list: List<T>, item: T): List<T> = Page(list - item, nextCursor(list))
}

/** One page of a list from the server, and the cursor of the next page (null on the last one). */
class Page<T>(items: List<T>, val nextCursor: String?) : List<T> by items
