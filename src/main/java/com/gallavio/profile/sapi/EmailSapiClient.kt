/*
 * Adapts an authenticated profile REST service to EmailService, exposing each operation as an
 * RxJava stream. Every response first passes through a verifier object that calls verifyResponse
 * and returns the wrapper unchanged. It then passes through an extractor that reads the Email from
 * data. Verification comes first, so anything verifyResponse throws becomes the stream's error
 * before the payload is read. Listing e-mails reuses the profile endpoint and unwraps its nested
 * list into a Maybe.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.Email
import com.gallavio.profile.model.EmailRequest
import com.gallavio.profile.model.EmailRequestWrapper
import com.gallavio.profile.model.EmailWrapper
import com.gallavio.profile.model.UserProfileWrapper
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function

class EmailSapiClient(restProvider: RestProvider) : EmailService {

    /**
     * Created once per client by the provider; every call below shares this authenticated proxy.
     */
    private val sapi: ProfileSapi = restProvider
        .createAuthenticatedService(ProfileSapi::class.java)

    override fun sendValidationEmail(): Single<Email> =
        sapi.sendValidationEmail().map(EmailValidationVerifier)
            .map(EmailValidationExtractor)

    /**
     * The token goes to the service unchanged; verification and extraction mirror
     * sendValidationEmail.
     */
    override fun confirmEmail(token: String): Single<Email> =
        sapi.confirmEmail(token).map(EmailConfirmVerifier)
            .map(EmailConfirmExtractor)

    /**
     * A verified profile whose emails field is null completes without a value, so callers must
     * handle onComplete as well as onSuccess.
     */
    override fun getUserEmails(): Maybe<List<Email>> =
        sapi.getUserProfile()
            .map(UserProfileEmailVerifier)
            .flatMapMaybe(::extractUserEmails)

    /**
     * The address is nested inside EmailRequest, EmailRequestWrapper and BaseApiWrapper to form
     * the body that saveEmail takes.
     */
    override fun addEmail(emailAddress: String): Single<Email> =
        sapi.saveEmail(
            BaseApiWrapper(
                EmailRequestWrapper(
                    EmailRequest(emailAddress)
                )
            )
        )
            .map(EmailSaveVerifier)
            .map(EmailSaveExtractor)

    // Emits the user's e-mails, or completes empty when the profile has none.
    private fun extractUserEmails(wrapper: BaseApiWrapper<UserProfileWrapper>): Maybe<List<Email>> =
        wrapper.data.user.generic.emails?.let { Maybe.just(it) } ?: Maybe.empty()

    /**
     * Verifiers are stateless singletons shared by all subscriptions; an exception thrown inside
     * apply is routed by map to onError.
     */
    private object EmailValidationVerifier : Function<BaseApiWrapper<EmailWrapper>, BaseApiWrapper<EmailWrapper>> {
        override fun apply(t: BaseApiWrapper<EmailWrapper>): BaseApiWrapper<EmailWrapper> {
            t.verifyResponse()
            return t
        }
    }

    /**
     * Reads data.email without checks; it runs only after the matching verifier has returned.
     */
    private object EmailValidationExtractor : Function<BaseApiWrapper<EmailWrapper>, Email> {
        override fun apply(t: BaseApiWrapper<EmailWrapper>): Email = t.data.email
    }

    private object EmailConfirmVerifier : Function<BaseApiWrapper<EmailWrapper>, BaseApiWrapper<EmailWrapper>> {
        override fun apply(t: BaseApiWrapper<EmailWrapper>): BaseApiWrapper<EmailWrapper> {
            t.verifyResponse()
            return t
        }
    }

    private object EmailConfirmExtractor : Function<BaseApiWrapper<EmailWrapper>, Email> {
        override fun apply(t: BaseApiWrapper<EmailWrapper>): Email = t.data.email
    }

    private object UserProfileEmailVerifier : Function<BaseApiWrapper<UserProfileWrapper>, BaseApiWrapper<UserProfileWrapper>> {
        override fun apply(t: BaseApiWrapper<UserProfileWrapper>): BaseApiWrapper<UserProfileWrapper> {
            t.verifyResponse()
            return t
        }
    }

    private object EmailSaveVerifier :
        Function<BaseApiWrapper<EmailWrapper>, BaseApiWrapper<EmailWrapper>> {
        override fun apply(t: BaseApiWrapper<EmailWrapper>): BaseApiWrapper<EmailWrapper> {
            t.verifyResponse()
            return t
        }
    }

    private object EmailSaveExtractor : Function<BaseApiWrapper<EmailWrapper>, Email> {
        override fun apply(t: BaseApiWrapper<EmailWrapper>): Email {
            return t.data.email
        }
    }
}
