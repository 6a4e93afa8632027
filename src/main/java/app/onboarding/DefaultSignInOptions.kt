/*
 * Picks the sign-in buttons and their navigation targets from four customization settings: the
 * OAuth type (zero means no OAuth), the OAuth login screen type, the signup flag and the signup
 * URL. Each destination method and the matching button method branch on the same settings. No
 * method keeps state, and each reads only the customization and the localization, so they can be
 * called in any order and as often as needed.
 */
package app.onboarding

import android.content.Intent
import android.net.Uri
import com.gallavio.client.controller.Controller
import com.gallavio.client.customization.Customization
import com.gallavio.util.ObjectUtils
import core.client.common.localization.Localization

class DefaultSignInOptions (
    private val customization: Customization,
    private val localization: Localization
) : SignInOptionsHandler {

    override fun primaryDestination() : SignInNavigation {
        // Any nonzero OAuth type goes to an OAuth login screen, whatever the signup flag says;
        // only an OAuth type of zero reaches the signup or plain login branches.
        if (customization.getOAuthType() != 0) {
            when (customization.getOAuthLoginScreenType()) {
                Customization.OAuthLoginScreenType.MOBILECONNECT -> {
                    return SignInNavigation.ShowScreen(
                        Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN
                    )
                }
                else -> {}
            }
            // Every OAuth login screen type other than MOBILECONNECT ends here.
            return SignInNavigation.ShowScreen(
                Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID
            )
        } else if (customization.isSignupEnabled()) {
            val params = HashMap<String, Any>()
            // Sent to the terms-of-service screen as a parameter; what it does there depends on
            // how that screen reads it.
            params["signup_on_accept"] = true

            return SignInNavigation.ShowScreen(
                Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID,
                params
            )
        }
        return SignInNavigation.ShowScreen(
            Controller.ScreenID.LOGIN_SCREEN_ID
        )
    }

    override fun primaryButton(): SignInButton {
        // With no OAuth, a label is returned only when signup is on; for example, signup off gives
        // an empty label with false.
        if (customization.getOAuthType() == 0) {
            if (customization.isSignupEnabled()) {
                return SignInButton(
                    localization.getString("onboarding_sign_in_dialog_login_basic_button_text"),
                    true
                )
            }
            return SignInButton("", false)
        }

        when (customization.getOAuthLoginScreenType()) {
            Customization.OAuthLoginScreenType.MOBILECONNECT -> {
                // MOBILECONNECT gets an empty label with false, even when signup and a URL are
                // set.
                return SignInButton("", false)
            }
            else -> {}
        }
        val signupUrl = customization.getSignupUrl()
        // Both the signup flag and a non-empty URL are needed; if signup is on but the URL is null
        // or empty, the result is the empty button.
        if (customization.isSignupEnabled() && ObjectUtils.isNotNullNorEmpty(signupUrl)) {
            return SignInButton(
                localization.getString("onboarding_sign_in_dialog_signup_button_text"),
                true
            )
        }

        return SignInButton("", false)
    }

    override fun secondaryDestination(): SignInNavigation {
        // An OAuth type of zero always leads to the login screen, whatever the signup flag says.
        if (customization.getOAuthType() == 0) {
            return SignInNavigation.ShowScreen(
                screenId = Controller.ScreenID.LOGIN_SCREEN_ID
            )
        }

        when (customization.getOAuthLoginScreenType()) {
            Customization.OAuthLoginScreenType.MOBILECONNECT -> {
                return SignInNavigation.ShowScreen(
                    Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN
                )
            }
            else -> {}
        }
        val signupUrl = customization.getSignupUrl()
        // This is the same check as in primaryButton, so the URL opens through ACTION_VIEW only in
        // the case where that method returns the signup label.
        if (customization.isSignupEnabled() && ObjectUtils.isNotNullNorEmpty(signupUrl)) {
            return SignInNavigation.StartActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse(signupUrl)
            ))
        } else {
            // Without a usable signup URL, this falls back to the OAuth web view.
            return SignInNavigation.ShowScreen(
                Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID
            )
        }
    }

    override fun secondaryButton(): SignInButton {
        // Every nonzero OAuth type, MOBILECONNECT included, gets the OAuth login label.
        if (customization.getOAuthType() != 0) {
            return SignInButton(
                localization.getString("onboarding_sign_in_dialog_login_oauth_button_text"),
                true
            )
        }

        if (customization.isSignupEnabled()) {
            return SignInButton(
                localization.getString("onboarding_sign_in_dialog_signup_button_text"),
                true
            )
        }
        // With signup off and no OAuth, a label with true is still returned, while primaryButton
        // gives an empty one in that case.
        return SignInButton(
            localization.getString("onboarding_sign_in_dialog_login_basic_signup_disabled_button_text"),
            true
        )
    }

}
