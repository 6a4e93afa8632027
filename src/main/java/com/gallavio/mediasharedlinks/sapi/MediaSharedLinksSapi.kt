/*
 * Declares the two shared-link endpoints for Retrofit; each answer arrives in the BaseApiWrapper
 * envelope, which MediaSharedLinksClient unwraps.
 */
package com.gallavio.mediasharedlinks.sapi

import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The shared links part of the SAPI, as a Retrofit service.
 */
interface MediaSharedLinksSapi {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a call without search or
     * cursor sends only limit.
     */
    @GET("links")
    fun getSharedLinks(
        @Query("limit") limit: Int,
        @Query("search") search: String?,
        @Query("cursor") cursor: String?
    ): Single<BaseApiWrapper<LinksPage>>

    @POST("links/delete")
    fun deleteSharedLinks(@Body request: BaseApiWrapper<LinkIds>): Single<BaseApiWrapper<LinkIds>>

    /** A page of links and the cursor of the next one, null on the last page. */
    class LinksPage(val links: List<MediaSharedLink>, val cursor: String?)

    class LinkIds(val ids: List<Long>)
}
