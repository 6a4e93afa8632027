/*
 * Builds the view-state stream for email validation. If the server lacks the feature, a single
 * state with false is emitted. Otherwise the stream waits out what remains of the window after the
 * last stored auth timestamp, then follows the email lists. Each list is turned into a needed or
 * not-needed flag on an io thread, repeated states are dropped, and results are delivered on the
 * main thread.
 */
package app.email.validation

import com.gallavio.client.controller.ServerCaps
import com.gallavio.profile.model.Email
import data.storage.keyvalue.KeyValueStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers.io
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES

class EmailValidationState(
        private val emailObservable: Observable<List<Email>>,
        private val customization: EmailCustomization,
        private val serverCaps: ServerCaps,
        private val store: KeyValueStore)
{
    fun observeState(): Observable<EmailValidationViewState> {
        // The server check and the remaining timeout are computed once, when observeState is
        // called, not on each subscription.
        return if (!serverCaps.isSupported(ServerCaps.Feature.EMAIL_VALIDATION)) {
            Observable.just(EmailValidationViewState(false))
        }
        else Observable.timer(remainingAuthTimeout(), MILLISECONDS).
                flatMap { emailObservable }.
                observeOn(io()).
                compose(EmailValidationFactory.createTransformer(customization)).
                map(ViewStateMapper()).
                distinctUntilChanged().
                observeOn(mainThread())
    }

    private class ViewStateMapper : Function<Boolean, EmailValidationViewState> {
        override fun apply(isValidationNeeded: Boolean): EmailValidationViewState {
            return EmailValidationViewState(isValidationNeeded)
        }
    }

    private fun remainingAuthTimeout(): Long =
            with(store.getOptional("STORE_KEY_LAST_AUTH_TIMESTAMP", Long::class.java)) {
                // For example, with timestamp T and a limit of 5, the window ends at T+300000 ms,
                // so at T+120000 the wait is 180000 ms. Once past the window, max clamps the wait
                // to 0 and the timer fires at once. With no stored timestamp the wait is also 0.
                if (isPresent()) Math.max(get() + MINUTES.toMillis(customization.limit.toLong()) - System.currentTimeMillis(), 0L)
                else 0L
            }

}
