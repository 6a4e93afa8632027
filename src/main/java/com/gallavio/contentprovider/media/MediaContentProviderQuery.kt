/*
 * Builds media-provider queries whose row filter is an SQL IN clause over bucket ids or bucket
 * display names, then passes the assembled QueryParams to the inherited query method. Each
 * selection is handed over as a lambda that returns the string, not as the string itself.
 */
package com.gallavio.contentprovider.media

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import com.gallavio.contentprovider.ContentProviderQuery

/**
 * Queries a media content provider, filtering the rows by bucket ids or bucket names.
 */
class MediaContentProviderQuery(context: Context) : ContentProviderQuery(context) {

    fun queryByBucketIds(contentUri: Uri,
                         columns: Array<String>?,
                         sortColumn: String?,
                         sortDirection: ContentProviderQuery.SortDirection?,
                         limit: Int?,
                         bucketIds: List<Int>?): Cursor? {
        // A null bucketIds list leaves the selection null. A null columns array stays null rather
        // than becoming an empty list.
        val queryFilter = ContentProviderQuery.QueryParams(
                contentUri,
                columns?.toList(),
                bucketIds?.let { composeSelectionForBucketIds(it) },
                sortColumn,
                sortDirection,
                limit
        )

        return query(queryFilter)
    }

    fun queryByBucketNames(contentUri: Uri,
                           columns: Array<String>?,
                           sortColumn: String?,
                           sortDirection: ContentProviderQuery.SortDirection?,
                           limit: Int?,
                           bucketNames: List<String>?): Cursor? {
        val queryFilter = ContentProviderQuery.QueryParams(
                contentUri,
                columns?.toList(),
                bucketNames?.let { composeSelectionForBucketNames(it) },
                sortColumn,
                sortDirection,
                limit
        )

        return query(queryFilter)
    }

    /**
     * Ids are Ints, so they are joined unquoted: [3, 7] gives "bucket_id IN (3,7)".
     */
    private fun composeSelectionForBucketIds(ids: List<Int>): () -> String = {
        "bucket_id IN (" + ids.joinToString(",") + ")"
    }

    /**
     * Each name goes through sqlEscapeString, which single-quotes it and doubles any inner quote,
     * so ["Camera", "It's"] gives "bucket_display_name IN ('Camera','It''s')".
     */
    private fun composeSelectionForBucketNames(names: List<String>): () -> String = {
        "bucket_display_name IN (" + names.joinToString(",") { DatabaseUtils.sqlEscapeString(it) } + ")"
    }

    companion object
}
