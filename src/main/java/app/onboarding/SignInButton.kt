package app.onboarding

/** A sign-in button: its label, and whether it is shown. */
data class SignInButton(val label: String, val visible: Boolean)
