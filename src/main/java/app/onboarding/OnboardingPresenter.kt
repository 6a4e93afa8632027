package app.onboarding

import android.content.Intent
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsMonitor
import com.gallavio.client.controller.Controller
import com.gallavio.util.mvi.MVIPresenter
import com.gallavio.util.observableOf as toObservable
import core.client.common.localization.Localization
import io.reactivex.Observable

/**
 * Presenter to the onboarding screen
 */
class OnboardingPresenter constructor(
    private val assetsDrawables: OnboardingAssets,
    private val signInOptionsHandler: SignInOptionsHandler,
    private val localization: Localization,
    private val analytics: AnalyticsMonitor
) : MVIPresenter<
        OnboardingIntent, OnboardingViewState,
        OnboardingPresenter.Action, OnboardingPresenter.Result, OnboardingPresenter.Effect>() {

    /**
     * A single onboarding page: a drawable resource id and its localized title.
     */
    data class Slide(
        val imageResId: Int,
        val title: String
    )

    data class Highlights(
            val introSlide: Slide,
            val flashSlide: Slide,
            val searchSlide: Slide,
            val potdSlide: Slide
    )

    /**
     * The [Action] class represents user intents that can change the View:
     * view can send some event (intent) that causes the event intent emission to the domain logic layer:
     * presenter
     *
     * Instances of [OnboardingPresenter.Action]
     **/
    sealed class Action() {

        object Initialize: Action()

        object SignInPrimaryButtonPressed: Action()
        
        object SignInSecondaryButtonPressed: Action()

    }

    /**
     * [Result] class represents the result of transforming the particular [Action] into the
     * corresponding result, that Presenter then sends to the domain logic layer.
     *
     * This concept is implemented in order to have an ability to transform one user intent into other
     * "similar" intents or even intent sequence, e.g. "click event" -> "navigate to other fragment" and
     * "send analytics event" or whatever else...
     *
     * Instances of [OnboardingPresenter.Result]
     **/
    sealed class Result {

        data class ShowData(
                val highlights: Highlights,
                val signInPrimaryButton: SignInButton,
                val signInSecondaryButton: SignInButton
        ): Result()

        data class SendAnalytics(
                val event: Event
        ): Result()

        //.............
        //Show screen
        //.............
        data class ShowScreen(
            val screenId: Controller.ScreenID,
            val params: Map<String, Any>?
        ): Result()
        data class StartActivity(
            val intent: Intent
        ): Result()

        object NoOp: Result()

        //...............
        //Error and
        //more:
        //...............
        data class GenericError(
            val throwable: Throwable
        ): Result()
    }

    /**
     * The [Effect] represents the local system events, which does not change the whole view, but describes
     * some local event, like a transition to another screen or an activity to start.
     *
     * Instances of [OnboardingPresenter.Effect]
     **/
    sealed class Effect {

        object NoOp: Effect()

        //.............
        //Show screen
        //.............
        data class ShowScreen(
            val screenId: Controller.ScreenID,
            val params: Map<String, Any>?
        ): Effect()
        data class StartActivity(
            val intent: Intent
        ): Effect()


        //...............
        //Error and
        //more:
        //...............
        data class GenericError(
            val throwable: Throwable
        ): Effect()

    }

    /**
     * All fields start null, which the view reads as nothing to show until ShowData is reduced.
     */
    override fun initialViewState(): OnboardingViewState {
        return OnboardingViewState()
    }

    //Converts user IntentFlow into tasks the presenter can run
    override fun intentToAction(
            intent: OnboardingIntent,
            currentViewState: OnboardingViewState
    ): Observable<Action> {
        // Each intent maps to exactly one action of the same name. The current view state is not
        // consulted.
        return when (intent) {
            is OnboardingIntent.Initialize -> Observable.just(Action.Initialize)
            is OnboardingIntent.SignInPrimaryButtonPressed -> Observable.just(Action.SignInPrimaryButtonPressed)
            is OnboardingIntent.SignInSecondaryButtonPressed -> Observable.just(Action.SignInSecondaryButtonPressed)
        }
    }

    override fun executeAction(
            action: Action
    ): Observable<Result> {
        return when(action) {
            is Action.Initialize -> {
                // Highlights and both buttons are rebuilt from signInOptionsHandler on every
                // Initialize. The analytics result carries no view data.
                toObservable(
                    Result.ShowData(
                            buildHighlights(),
                            signInOptionsHandler.secondaryButton(),
                            signInOptionsHandler.primaryButton()
                    ),
                    Result.SendAnalytics(Event.ONBOARDING_SCREEN)
                )
            }
            is Action.SignInPrimaryButtonPressed -> {
                // A press yields two results, the navigation and then NoOp. resultToEffect turns
                // NoOp into Effect.NoOp.
                toObservable(toResult(signInOptionsHandler.primaryDestination()), Result.NoOp)
            }
            is Action.SignInSecondaryButtonPressed -> {
                toObservable(toResult(signInOptionsHandler.secondaryDestination()), Result.NoOp)
            }
        }
    }

    /**
     * Any thrown error becomes GenericError, which resultToEffect passes on as
     * Effect.GenericError.
     */
    override fun errorToResult(
            throwable: Throwable
    ): Result.GenericError {
        return Result.GenericError(throwable)
    }

    //Generates the View state based on "current state" and "the last executed task's result"
    override fun reduce(
            result: Result,
            currentViewState: OnboardingViewState
    ): OnboardingViewState {
        // Only ShowData changes the state. Every other result returns currentViewState unchanged.
        var viewState = currentViewState
        when (result) {
            is Result.ShowData -> {
                viewState = currentViewState.copy(
                        highlights = result.highlights,
                        signInPrimaryButton = result.signInPrimaryButton,
                        signInSecondaryButton = result.signInSecondaryButton
                )
            }
            is Result.SendAnalytics -> {
                // Tracking runs inside reduce and leaves the view state as it was.
                trackEvent(result.event)
            }
            else -> {}
        }
        return viewState
    }

    /**
     * NoOp still produces an effect, Effect.NoOp. ShowData and SendAnalytics produce none.
     */
    override fun resultToEffect(
            result: Result
    ): Effect? {
        return when (result) {
            is Result.ShowScreen -> {
                Effect.ShowScreen(
                    screenId = result.screenId,
                    params = result.params
                )
            }
            is Result.StartActivity -> {
                Effect.StartActivity(
                    intent = result.intent
                )
            }
            is Result.GenericError -> {
                Effect.GenericError(result.throwable)
            }
            is Result.NoOp -> {
                Effect.NoOp
            }
            else -> { //View state only reactions
                null
            }
        }
    }

    //..............
    //Interaction:
    //..............
    private fun trackEvent(event: Event) {
        analytics.trackEvent(event)
    }
    /**
     * The mapping is one to one. Because this when has no else branch, a new SignInNavigation kind
     * will not compile until it is handled here.
     */
    private fun toResult(navigation: SignInNavigation): Result {
        return when (navigation) {
            is SignInNavigation.ShowScreen -> {
                Result.ShowScreen(screenId = navigation.screenId, params = navigation.params)
            }
            is SignInNavigation.StartActivity -> {
                Result.StartActivity(intent = navigation.intent)
            }
        }
    }

    //.......................
    // Builders
    //.......................
    private fun buildHighlights(): Highlights {
        // The argument order fixes the Highlights fields: intro, flashback, search, potd.
        return Highlights(
                Slide(
                        imageResId = assetsDrawables.introSlideDrawable(),
                        title = localization.getString("onboarding_intro_slide_title")
                ),
                Slide(
                        imageResId = assetsDrawables.flashbackSlideDrawable(),
                        title = localization.getString("onboarding_flashback_slide_title")
                ),
                Slide(
                        imageResId = assetsDrawables.searchSlideDrawable(),
                        title = localization.getString("onboarding_search_slide_title")
                ),
                Slide(
                        imageResId = assetsDrawables.potdSlideDrawable(),
                        title = localization.getString("onboarding_potd_slide_title")
                )
        )
    }
}
