package com.gallavio.trash.sapi

import com.gallavio.sapi.rest.RestProvider

/**
 * Factory that hides the client class behind the TrashService interface.
 */
fun createTrashSapi(authenticatedRestProvider: RestProvider): TrashService =
    TrashSapiClient(authenticatedRestProvider)
