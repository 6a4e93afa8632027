/*
 * Tests MviViewModel's pipeline with Recorder. Each result is reduced once, in order, on the
 * latest state, and every subscriber sees the same states. An error from an action or from intent
 * mapping becomes the "error" result and an effect, and later intents still work. Completing one
 * intent stream does not end the view state.
 */
package com.gallavio.util.mvi

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import pk.com.onecloud.cloud.tools.StandInTest

/**
 * The pipeline rules, on a view model whose state is the list of its results: an intent "x"
 * becomes the action "x@<results so far>", whose result is the action itself; "boom" fails in
 * its action, "bad" in its intent mapping.
 */
class MviPipelineTest : StandInTest() {

    class Recorder : MviViewModel<String, List<String>, String, String, String>() {
        /**
         * Counts reduce calls, so a reduction repeated for a second subscriber would show as more
         * than one per result.
         */
        var reduced = 0
        override fun initialViewState() = emptyList<String>()
        override fun intentToAction(intent: String, currentViewState: List<String>): Observable<String> =
            if (intent == "bad") throw IllegalStateException() else Observable.just("$intent@${currentViewState.size}")
        override fun executeAction(action: String): Observable<String> =
            if (action.startsWith("boom")) Observable.error(IllegalStateException()) else Observable.just(action)
        /**
         * also increments the counter and still yields result, which is appended to the current
         * list.
         */
        override fun reduce(result: String, currentViewState: List<String>) = currentViewState + result.also { reduced++ }
        /**
         * Only the "error" result produces an effect; every other result gives null.
         */
        override fun resultToEffect(result: String) = if (result == "error") "effect" else null
        override fun errorToResult(throwable: Throwable) = "error"
    }

    private val viewModel = Recorder()
    private val intents = PublishSubject.create<String>()

    @Test
    fun eachResultIsReducedOnceInOrderOnTheLatestState() {
        val first = viewModel.viewState().test()
        val second = viewModel.viewState().test()
        // The block sends "a" after processIntents has started, since a PublishSubject drops items
        // sent before anyone subscribes.
        viewModel.processIntents(intents) { intents.onNext("a") }
        intents.onNext("b")
        // "b@1" shows that b's intent mapping saw the state already holding a's result.
        assertEquals(listOf("a@0", "b@1"), first.values().last())
        assertEquals(first.values(), second.values())
        assertEquals(2, viewModel.reduced)
        // A new subscriber gets the latest state at once.
        viewModel.viewState().test().assertValue(listOf("a@0", "b@1"))
    }

    @Test
    fun errorsBecomeTheErrorResultAndThePipelineGoesOn() {
        val effects = viewModel.viewEffects().test()
        viewModel.processIntents(intents) {}
        intents.onNext("boom")
        intents.onNext("bad")
        intents.onNext("c")
        // blockingFirst takes the latest state at once; "c@2" shows c was mapped after the two
        // error results were reduced.
        assertEquals(listOf("error", "error", "c@2"), viewModel.viewState().blockingFirst())
        effects.assertValues("effect", "effect")
        // Effects are not replayed.
        viewModel.viewEffects().test().assertNoValues()
    }

    @Test
    fun aCompletedIntentStreamEndsNothing() {
        val states = viewModel.viewState().test()
        viewModel.processIntents(intents) { intents.onNext("a") }
        intents.onComplete()
        val next = PublishSubject.create<String>()
        // The second stream picks up from the kept state of size 1, so its intent becomes "b@1".
        viewModel.processIntents(next) { next.onNext("b") }
        states.assertNotComplete()
        assertEquals(listOf("a@0", "b@1"), states.values().last())
    }
}
