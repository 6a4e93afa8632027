/*
 * Supplies the two sign-in buttons and the navigation each one triggers.
 */
package app.onboarding

interface SignInOptionsHandler {
    fun primaryDestination(): SignInNavigation

    fun primaryButton(): SignInButton

    fun secondaryDestination(): SignInNavigation

    fun secondaryButton(): SignInButton
}
