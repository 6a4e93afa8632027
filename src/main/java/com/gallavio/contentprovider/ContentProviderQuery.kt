/*
 * Runs a ContentResolver query built from QueryParams; from Android 11 the limit goes to the
 * provider in a Bundle, and before that it is applied by copying rows into a MatrixCursor.
 */
package com.gallavio.contentprovider

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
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

    /**
     * Returns null when the resolver does; a null columns list asks for every column.
     */
    fun query(params: QueryParams): Cursor? {
        val resolver = context.contentResolver
        val projection = params.columns?.toTypedArray()
        val selection = params.selection?.invoke()
        /**
         * No sort column means no sort order; a column with no direction defaults to ASC, so
         * "size" gives "size ASC".
         */
        val sortOrder = params.sortColumn?.let { "$it ${(params.sortDirection ?: SortDirection.ASCENDING).sql}" }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android 11 a provider takes no limit: the rows past it are left unread.
            val cursor = resolver.query(params.uri, projection, selection, null, sortOrder)
            // With a limit, the provider's cursor is copied and then closed by use; without a
            // limit the cursor itself is returned, and a null cursor gives null.
            return params.limit?.let { limit -> cursor?.use { it.firstRows(limit) } } ?: cursor
        }
        val args = Bundle()
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        params.limit?.let { args.putInt(ContentResolver.QUERY_ARG_LIMIT, it) }
        return resolver.query(params.uri, projection, args, null)
    }

    /** A copy of the cursor's rows, up to the limit. */
    private fun Cursor.firstRows(limit: Int): Cursor {
        val rows = MatrixCursor(columnNames)
        // A limit of 2 over 5 rows copies two rows; a limit of 0 or below copies none.
        while (rows.count < limit && moveToNext()) {
            rows.addRow(Array(columnCount) { column ->
                when (getType(column)) {
                    // Keeps each field's type; strings and null fields fall through to getString.
                    Cursor.FIELD_TYPE_INTEGER -> getLong(column)
                    Cursor.FIELD_TYPE_FLOAT -> getDouble(column)
                    Cursor.FIELD_TYPE_BLOB -> getBlob(column)
                    else -> getString(column)
                }
            })
        }
        return rows
    }
}
