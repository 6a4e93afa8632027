/*
 * Declares the Retrofit trash endpoint, a DELETE answering with a raw body, and a function that
 * hands the authenticated provider to the client behind TrashService.
 */
package com.gallavio.trash.sapi

import com.gallavio.sapi.rest.RestProvider
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.DELETE

/** The trash part of the SAPI. */
interface TrashSapi {
    @DELETE("trash")
    fun emptyTrash(): Single<ResponseBody>
}

/**
 * Factory that hides the client class behind the TrashService interface.
 */
fun createTrashSapi(authenticatedRestProvider: RestProvider): TrashService =
    TrashSapiClient(authenticatedRestProvider)
