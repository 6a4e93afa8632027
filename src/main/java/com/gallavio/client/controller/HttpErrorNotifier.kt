/*
 * Relays HTTP error exceptions from publishers to subscribers through a PublishSubject, so only
 * subscribers present at publish time receive an error.
 */
package com.gallavio.client.controller

import com.gallavio.sapi.exceptions.HttpErrorException
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class HttpErrorNotifier : HttpErrorSource {
    /**
     * Publishes error back to the subscribers
     */
    override fun publishHttpError(ex: HttpErrorException) {
        // Consecutive equal errors reach a subscriber once, since httpErrors applies
        // distinctUntilChanged.
        httpErrorExceptionSubject.onNext(ex)
    }

    /**
     * Provides the stream of publisher
     */
    override fun httpErrors(): Observable<HttpErrorException> = httpErrorExceptionSubject.distinctUntilChanged()

    private val httpErrorExceptionSubject: Subject<HttpErrorException> =
        PublishSubject.create<HttpErrorException>()
}
