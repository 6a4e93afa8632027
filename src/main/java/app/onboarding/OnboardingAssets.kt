/*
 * OnboardingActivity.Slides implements it with this build's R.drawable ids, one per slide.
 */
package app.onboarding

/** The drawable resource ids of the onboarding slides. */
interface OnboardingAssets {
    fun introSlideDrawable(): Int
    fun flashbackSlideDrawable(): Int
    fun searchSlideDrawable(): Int
    fun potdSlideDrawable(): Int
}
