/*
 * Builds the pic-of-the-day service once, through the RestProvider's authenticated factory, and
 * turns each wrapped answer into a Maybe that holds a value when data is present and completes
 * without one when data is null.
 */
package com.gallavio.domain.picoftheday

import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse
import io.reactivex.Maybe

/**
 * Finds the pic of the day on the server.
 */
class PicOfTheDayRepository(restProvider: RestProvider) {

    private val api: PicOfTheDayApi = restProvider.createAuthenticatedService(PicOfTheDayApi::class.java)

    /**
     * Today's pic of the day; empty while the server offers none. A refused request fails with
     * SAPIException.
     */
    fun findPicOfTheDay(): Maybe<PicOfTheDay> =
        api.getPicOfTheDay().flatMapMaybe { response ->
            response.verifyResponse()
            // verifyResponse runs first, so a refused answer fails the Maybe instead of being
            // mistaken for an empty one.
            response.data?.let { Maybe.just(it) } ?: Maybe.empty()
        }
}
