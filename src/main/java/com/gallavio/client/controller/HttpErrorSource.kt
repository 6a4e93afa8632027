/*
 * Publishes and subscribes HTTP errors through one process-wide instance, an HttpErrorNotifier
 * created on first use by a lazy delegate.
 */
package com.gallavio.client.controller

import com.gallavio.sapi.exceptions.HttpErrorException
import io.reactivex.Observable

/** Where the HTTP errors of the app's server calls are published. */
interface HttpErrorSource {
    fun publishHttpError(ex: HttpErrorException)
    fun httpErrors(): Observable<HttpErrorException>

    companion object {
        private val notifier: HttpErrorSource by lazy { HttpErrorNotifier() }

        fun getInstance(): HttpErrorSource = notifier
    }
}
