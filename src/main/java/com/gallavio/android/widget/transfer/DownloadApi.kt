/*
 * Retrofit service for GET media/{id} with the item's guid. @Streaming hands the body back
 * unbuffered, so the caller reads it and closes it.
 */
package com.gallavio.android.widget.transfer

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

/**
 * The download part of the SAPI, as a Retrofit service: the answer is the item's content.
 */
interface DownloadApi {

    @Streaming
    @GET("media/{id}")
    fun download(@Path("id") guid: String): Single<ResponseBody>
}
