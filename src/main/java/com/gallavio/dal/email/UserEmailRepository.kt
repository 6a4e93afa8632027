/*
 * Serves the user's e-mail list from the local store first and then from the remote email service.
 * Each remote refresh starts as a signal on an internal subject. A subscription made at
 * construction turns each signal into a fetch on the io scheduler. Every successful result goes
 * into a relay, which saves it to the store and reaches all readers subscribed at that moment.
 */
package com.gallavio.dal.email

import com.gallavio.profile.model.Email
import com.gallavio.profile.sapi.EmailService
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Performs cached or remote repository operations.
 * Tries to keep the store always in sync with the latest data fetched through
 * the client. When invoking any of the obtaining methods, after the local
 * values are emitted, a request to update the local data will be fired.
 */
class UserEmailRepository private constructor(
    private val userEmailClient: EmailService,
    private val store: EmailStore
) : EmailRepository {

    /**
     * Signals carry no data; each one asks for one remote fetch.
     */
    private val updates = PublishSubject.create<Unit>()
    private val emailsRelay = PublishRelay.create<List<Email>>()

    private val disposables = CompositeDisposable()

    init {
        disposables.add(emailsRelay
            .subscribe { emails ->
                store.saveEmails(emails)
            })

        // onErrorComplete turns a failed fetch into an empty completion, so errors never end this
        // chain and later triggers still fetch, while a failed fetch puts nothing into the relay.
        disposables.add(updates
            .observeOn(Schedulers.io())
            .flatMapMaybe { fetchRemoteEmails().onErrorComplete() }
            .subscribe(emailsRelay))
    }

    private fun getLocalEmails(): List<Email> {
        return store.get()
    }

    private fun fetchRemoteEmails(): Maybe<List<Email>> {
        return userEmailClient.getUserEmails()
    }

    private fun triggerRemoteUpdate() {
        updates.onNext(Unit)
    }

    override fun confirmEmail(token: String): Single<Email> {
        return userEmailClient.confirmEmail(token)
            .doOnSuccess {
                triggerRemoteUpdate()
            }
    }

    override fun sendValidationEmail(): Single<Email> {
        return userEmailClient.sendValidationEmail()
            .doOnSuccess {
                triggerRemoteUpdate()
            }
    }

    override fun saveEmail(value: String): Single<Email> {
        return userEmailClient.addEmail(value)
            .doOnSuccess {
                triggerRemoteUpdate()
            }
    }

    /**
     * The relay is subscribed only after the local list has been emitted, and it replays nothing,
     * so the caller gets the first successful fetch published after that point, from this trigger
     * or any other.
     */
    override fun getEmailsCachedThenFirstRemote(): Observable<List<Email>> {
        return Observable.just(getLocalEmails())
            .doOnNext {
                triggerRemoteUpdate()
            }
            .concatWith(emailsRelay.firstElement())
    }

    /**
     * Stays subscribed to the relay, so every later successful fetch, including those after
     * confirmEmail, sendValidationEmail or saveEmail, is emitted; it never completes by itself.
     */
    override fun getEmailsCachedThenRemote(): Observable<List<Email>> {
        return Observable.just(getLocalEmails())
            .doOnNext {
                triggerRemoteUpdate()
            }
            .concatWith(emailsRelay)
    }

    companion object {
        private var instance: UserEmailRepository? = null

        @JvmStatic
        fun obtain(
            userEmailClient: EmailService,
            userEmailStore: EmailStore
        ): UserEmailRepository {
            // The first call's arguments fix the shared instance; later calls return it and ignore
            // their own arguments.
            synchronized(this) {
                var localInstance = UserEmailRepository.instance

                if (localInstance == null) {
                    localInstance = UserEmailRepository(userEmailClient, userEmailStore)
                    UserEmailRepository.instance = localInstance
                }
                return localInstance
            }
        }
    }
}
