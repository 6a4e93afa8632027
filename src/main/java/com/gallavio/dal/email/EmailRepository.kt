/*
 * Calls returning a Single confirm a token, send a validation mail or save an address; the two
 * list reads are Observables that start from cached data.
 */
package com.gallavio.dal.email

import com.gallavio.profile.model.Email
import io.reactivex.Observable
import io.reactivex.Single

/** The user's e-mails, from the device first and then from the server. */
interface EmailRepository {
    fun confirmEmail(token: String): Single<Email>
    fun sendValidationEmail(): Single<Email>
    fun saveEmail(value: String): Single<Email>
    fun getEmailsCachedThenFirstRemote(): Observable<List<Email>>
    fun getEmailsCachedThenRemote(): Observable<List<Email>>
}
