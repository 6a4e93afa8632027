/*
 * OnboardingActivity sends Initialize on creation and one object per button press.
 */
package app.onboarding

/** What the user does on the onboarding screen. */
sealed class OnboardingIntent {
    object Initialize : OnboardingIntent()
    object SignInPrimaryButtonPressed : OnboardingIntent()
    object SignInSecondaryButtonPressed : OnboardingIntent()
}
