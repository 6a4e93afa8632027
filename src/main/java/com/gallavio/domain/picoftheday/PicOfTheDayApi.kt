/*
 * Declares one GET whose wrapped data is nullable, so callers such as PicOfTheDayRepository must
 * test the data before using it.
 */
package com.gallavio.domain.picoftheday

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.GET

/**
 * The pic of the day part of the SAPI, as a Retrofit service; the answer's data is null while
 * the server offers none.
 */
interface PicOfTheDayApi {

    @GET("potd")
    fun getPicOfTheDay(): Single<BaseApiWrapper<PicOfTheDay?>>
}
