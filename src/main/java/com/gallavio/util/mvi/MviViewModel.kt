/*
 * Base view model that carries intents through actions and results into reduced states and one-off
 * effects, with the whole pipeline held by one subscription in disposables.
 */
package com.gallavio.util.mvi

import androidx.lifecycle.ViewModel
import com.gallavio.util.Logger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The Model-View-Intent base of the app's view models: the view sends intents `I`; each becomes
 * actions `A` (seeing the latest state), each action a stream of results `R`, and each result is
 * reduced, once and in arrival order, into the view state `S` and may raise a one-off effect `E`.
 *
 * The pipeline is one hot, serialized stream that lives as long as the view model: states are
 * replayed to each new subscriber (the latest one), effects reach only the subscribers present,
 * an error of an action becomes its error result and the pipeline goes on, and a completed intent
 * stream ends nothing. Actions of one intent run one after the other; intents run side by side.
 */
abstract class MviViewModel<I : Any, S : Any, A : Any, R : Any, E : Any> : ViewModel() {

    /**
     * Relays the view's intents and outlives each processIntents call, so swapping the view's
     * stream never rebuilds the pipeline.
     */
    private val intents = PublishSubject.create<I>()
    private val effects = PublishSubject.create<E>()
    private val disposables = CompositeDisposable()
    private var intentsSubscription: Disposable? = null

    /**
     * Built on first access from viewState or processIntents; this seeds the initial state and
     * subscribes the pipeline to the intents subject in one step.
     */
    private val states: BehaviorSubject<S> by lazy {
        // The state is read when an intent arrives, so results of an earlier intent still running
        // are not yet in it. If reduce or resultToEffect throws, the error handler runs, the
        // subscription ends and no later intent changes the state.
        BehaviorSubject.createDefault(initialViewState()).also { states ->
            disposables.add(intents
                .flatMap { intent -> resultsOf(intent, states.value!!) }
                .subscribe({ result ->
                    states.onNext(reduce(result, states.value!!))
                    // The effect is emitted after the new state, so state subscribers already have
                    // that state when the effect arrives.
                    resultToEffect(result)?.let(effects::onNext)
                }, { error -> Logger.error(TAG, { "The pipeline stopped" }, error) }))
        }
    }

    fun viewState(): Observable<S> = states

    fun viewEffects(): Observable<E> = effects

    /**
     * Takes the view's intents in place of the ones given before, then calls [onSubscribed].
     */
    fun processIntents(intents: Observable<I>, onSubscribed: () -> Unit) {
        // Touches the lazy property so the pipeline subscribes before the first intent is relayed,
        // because a PublishSubject with no subscriber would drop it.
        states
        intentsSubscription?.dispose()
        // Only items and errors are handled: the view's completion is not passed on, and its error
        // is logged rather than ending the subject.
        intentsSubscription = intents.subscribe(this.intents::onNext) { error ->
            Logger.error(TAG, { "The intents failed" }, error)
        }
        onSubscribed()
    }

    /**
     * Defer turns a throw in intentToAction or executeAction into a stream error, and concatMap
     * runs one action's results to the end before the next. If action A1 emits r1 and then fails,
     * the results are r1, errorResultFor(A1, e), then A2's. An error from intentToAction's own
     * stream gives errorToResult and ends that intent's remaining actions.
     */
    private fun resultsOf(intent: I, state: S): Observable<R> =
        Observable.defer { intentToAction(intent, state) }
            .concatMap { action ->
                Observable.defer { executeAction(action) }
                    .onErrorReturn { errorResultFor(action, it) }
            }
            .onErrorReturn { errorToResult(it) }

    override fun onCleared() {
        intentsSubscription?.dispose()
        disposables.dispose()
    }

    protected abstract fun initialViewState(): S

    protected abstract fun intentToAction(intent: I, currentViewState: S): Observable<A>

    protected abstract fun executeAction(action: A): Observable<R>

    protected abstract fun reduce(result: R, currentViewState: S): S

    /** The effect a result raises; none by default. */
    protected open fun resultToEffect(result: R): E? = null

    protected abstract fun errorToResult(throwable: Throwable): R

    /** The result of an action's error; by default the general error result. */
    protected open fun errorResultFor(action: A, throwable: Throwable): R = errorToResult(throwable)

    private companion object {
        const val TAG = "MviViewModel"
    }
}

/**
 * Other names for the same class; a subclass of any of them is an MviViewModel.
 */
typealias BaseViewModel<I, S, A, R, E> = MviViewModel<I, S, A, R, E>

typealias MviStore<I, S, A, R, E> = MviViewModel<I, S, A, R, E>

typealias MVIPresenter<I, S, A, R, E> = MviViewModel<I, S, A, R, E>
