package com.gallavio.media.sapi

import com.gallavio.media.model.Item
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifiedData
import io.reactivex.Single

/**
 * The user's media items on the server. A refused request fails with SAPIException.
 */
class MediaSapiClient(restProvider: RestProvider) {

    private val sapi = restProvider.createAuthenticatedService(MediaSapi::class.java)

    fun getItems(): Single<List<Item>> = sapi.getItems().map { it.verifiedData() }

    fun getItemsSharedViaLink(linkId: Long): Single<List<Item>> =
        sapi.getItemsSharedViaLink(linkId).map { it.verifiedData() }
}
