/*
 * Reads and deletes the user's shared links through the authenticated service, checking every
 * answer with verifiedData before it is used.
 */
package com.gallavio.mediasharedlinks.sapi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.Page
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifiedData
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The user's shared links on the server, a page at a time: the links whose address holds
 * [search], when one is given, from [cursor] on. A refused request fails with SAPIException.
 */
class MediaSharedLinksClient(restProvider: RestProvider) {

    private val sapi = restProvider.createAuthenticatedService(MediaSharedLinksSapi::class.java)

    /**
     * The returned list is really a Page, so Pagination.nextCursor on it gives the cursor to pass
     * back here for the following page; null means the last page has been read.
     */
    fun getSharedLinks(limit: Int = 20, search: String? = null, cursor: String? = null): Single<List<MediaSharedLink>> =
        sapi.getSharedLinks(limit, search, cursor).map { it.verifiedData() }.map { Page(it.links, it.cursor) }

    /**
     * The ids go out as {"data": {"ids": [...]}}, since Gson omits the envelope's null fields; the
     * ids in the answer are dropped after verification.
     */
    fun deleteSharedLinks(linkIds: List<Long>): Completable =
        sapi.deleteSharedLinks(BaseApiWrapper(MediaSharedLinksSapi.LinkIds(linkIds))).map { it.verifiedData() }.ignoreElement()
}
