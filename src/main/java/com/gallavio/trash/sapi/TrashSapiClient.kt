package com.gallavio.trash.sapi

import com.gallavio.sapi.rest.AuthenticatedRestProvider

class TrashSapiClient(authenticatedRestProvider: AuthenticatedRestProvider) :
    TrashService {

    private val trashSapi = authenticatedRestProvider.createService(TrashSapi::class.java)

    /**
     * A throw from the response check fails the returned Completable; the response itself is
     * dropped.
     */
    override fun emptyTrash() =
        trashSapi.emptyTrash()
            .map { ResponseErrorChecker.checkResponse(it) }
            .ignoreElement()
}
