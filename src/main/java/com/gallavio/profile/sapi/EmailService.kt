/*
 * Each call ends with one Email, except getUserEmails, a Maybe that may complete without any list.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.Email
import io.reactivex.Maybe
import io.reactivex.Single

/** The user's e-mail addresses on the server. */
interface EmailService {
    fun sendValidationEmail(): Single<Email>
    fun confirmEmail(token: String): Single<Email>
    fun getUserEmails(): Maybe<List<Email>>
    fun addEmail(emailAddress: String): Single<Email>
}
