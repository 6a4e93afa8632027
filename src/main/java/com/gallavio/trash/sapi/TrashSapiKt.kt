package com.gallavio.trash.sapi

import com.gallavio.sapi.rest.AuthenticatedRestProvider

/**
 * Factory that hides the client class behind the TrashService interface.
 */
fun createTrashSapi(authenticatedRestProvider: AuthenticatedRestProvider): TrashService =
    TrashSapiClient(authenticatedRestProvider)
