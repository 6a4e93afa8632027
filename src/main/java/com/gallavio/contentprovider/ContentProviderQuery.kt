package com.gallavio.contentprovider

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * Queries a content provider: some columns, the rows a selection picks, in a sort order, up to a
 * limit.
 */
open class ContentProviderQuery(private val context: Context) {

    enum class SortDirection(val sql: String) {
        ASCENDING("ASC"),
        DESCENDING("DESC")
    }

    /**
     * The selection is built only when the query runs.
     */
    class QueryParams(
        val uri: Uri,
        val columns: List<String>?,
        val selection: (() -> String)?,
        val sortColumn: String?,
        val sortDirection: SortDirection?,
        val limit: Int?
    )

    fun query(params: QueryParams): Cursor? {
        val resolver = context.contentResolver
        val projection = params.columns?.toTypedArray()
        val selection = params.selection?.invoke()
        val sortOrder = params.sortColumn?.let { "$it ${(params.sortDirection ?: SortDirection.ASCENDING).sql}" }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android 11 the media provider reads a limit only from the end of the sort order.
            return resolver.query(params.uri, projection, selection, null,
                sortOrder?.plus(params.limit?.let { " LIMIT $it" } ?: ""))
        }
        val args = Bundle()
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        params.limit?.let { args.putInt(ContentResolver.QUERY_ARG_LIMIT, it) }
        return resolver.query(params.uri, projection, args, null)
    }
}
