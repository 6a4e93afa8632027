/*
 * Retrofit service for POST upload/{mediatype}, with the name as a query parameter and the raw
 * file as the body. The answer comes wrapped in BaseApiWrapper.
 */
package com.gallavio.android.widget.upload

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The upload part of the SAPI, as a Retrofit service: the file's content is the body, and the
 * answer gives the id of the new item.
 */
interface UploadApi {

    @POST("upload/{mediatype}")
    fun upload(@Path("mediatype") mediaType: String,
               @Query("name") name: String,
               @Body content: RequestBody): Single<BaseApiWrapper<UploadedItem>>

    /**
     * The answer's data: the server id of the item just created, which goes into UploadResult.
     */
    class UploadedItem(val id: String)
}
