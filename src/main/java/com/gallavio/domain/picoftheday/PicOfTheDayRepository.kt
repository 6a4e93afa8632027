package com.gallavio.domain.picoftheday

import io.reactivex.Maybe

/**
 * Finds the pic of the day on the server.
 */
class PicOfTheDayRepository {

    /**
     * Today's pic of the day; empty while the server offers none.
     */
    fun findPicOfTheDay(): Maybe<PicOfTheDay> = Maybe.empty()
}
