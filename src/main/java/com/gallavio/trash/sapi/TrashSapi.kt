package com.gallavio.trash.sapi

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.DELETE

/** The trash part of the SAPI. */
interface TrashSapi {
    @DELETE("trash")
    fun emptyTrash(): Single<ResponseBody>
}
