package app.onboarding

/**
 * This object represents the view state in the MVI model.
 * It contains the data presented to the view at the current moment.
 *
 * Data here is defined as nulls because the view may be initialized before
 * any result has been emitted; nulls tell the view that there is no data to present yet.
 * */
data class OnboardingViewState(
    val highlights: OnboardingPresenter.Highlights? = null,
    val signInPrimaryButton: SignInButton? = null,
    val signInSecondaryButton: SignInButton? = null,
)
