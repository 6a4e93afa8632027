/*
 * Empties the trash through the authenticated trash service, checks the response body, and drops
 * it so callers see only completion or error.
 */
package com.gallavio.trash.sapi

import com.gallavio.sapi.rest.RestProvider

class TrashSapiClient(authenticatedRestProvider: RestProvider) :
    TrashService {

    private val trashSapi = authenticatedRestProvider.createAuthenticatedService(TrashSapi::class.java)

    override fun emptyTrash() =
        trashSapi.emptyTrash()
            .map { ResponseErrorChecker.checkResponse(it) }
            .ignoreElement()
}
