/*
 * Two onboarding tests. The first walks the real screens: a first start sends the launcher to
 * OnboardingActivity, its primary button starts LoginActivity, and a login with the SapiStandIn
 * account reaches AndroidHomeScreen. That login leaves behind the credentials, an auth timestamp,
 * the profile emails and an editable profile state. Robolectric only records started intents, so
 * each next screen is built by hand. The second test drives OnboardingPresenter directly with
 * signup turned on, feeding OnboardingIntent values through a PublishSubject and reading its view
 * state and ShowScreen effects.
 */
package app.onboarding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.gallavio.analytics.Analytics
import com.gallavio.android.AndroidCustomization
import com.gallavio.android.AppInitializer
import com.gallavio.android.activities.AndroidHomeScreen
import com.gallavio.android.activities.LauncherActivity
import com.gallavio.android.activities.LoginActivity
import com.gallavio.client.controller.Controller
import com.gallavio.dal.profile.EditableState
import com.gallavio.profile.model.Email
import data.storage.keyvalue.SharedPreferencesKeyValueStore
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pk.com.onecloud.cloud.tools.StandInTest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.signIn
import sapi.standin.ProfileArea
import sapi.standin.SapiStandIn

class OnboardingTest : StandInTest() {

    @Test
    fun aFirstStartShowsTheOnboardingWhoseButtonLeadsToTheLogin() {
        // Empty credentials are what send the launcher to onboarding instead of home below.
        signIn(username = "", password = "")
        // Gives the profile a validated address for the check after login.
        SapiStandIn.start().get(ProfileArea::class.java).addEmail("ann@example.com", "VALIDATED")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val slides = onboarding.findViewById<LinearLayout>(R.id.onboarding_slides)!!
        await { slides.childCount == 4 }
        // The remote config has no service here: reading it at the start records no crash report.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty())
        val slide = slides.getChildAt(1) as TextView
        assertEquals("Relive your memories", slide.text)
        // Index 1 of compoundDrawables is the top drawable: the slide image sits above the text
        // and stays taller than one line of it.
        assertTrue(slide.compoundDrawables[1].intrinsicHeight > slide.lineHeight)
        // Signup is off in this build: the primary button logs in, the secondary one is hidden.
        assertEquals(View.GONE, onboarding.findViewById<Button>(R.id.onboarding_secondary)!!.visibility)
        val primary = onboarding.findViewById<Button>(R.id.onboarding_primary)!!
        assertEquals("Log in to your cloud", primary.text)

        primary.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek leaves the intent in place, so nextStartedActivity can take it on the next line.
        await { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username)!!.setText(SapiStandIn.USERNAME)
        login.findViewById<EditText>(R.id.login_password)!!.setText(SapiStandIn.PASSWORD)
        login.findViewById<Button>(R.id.login_button)!!.performClick()
        val settings = AppInitializer.getInstance().settings
        assertEquals(SapiStandIn.USERNAME, settings.credentials.username)
        assertEquals(AndroidHomeScreen::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // What the sign-in keeps and asks: its time, the profile, the profile fields the server now tells.
        assertTrue(SharedPreferencesKeyValueStore(login, "auth").getOptional("STORE_KEY_LAST_AUTH_TIMESTAMP", Long::class.java).isPresent())
        // The address comes back validated, both as the true flag and as the VALIDATED status set
        // on the profile area.
        await { settings.profileProperties?.getEmails() == listOf(Email("ann@example.com", true, Email.Status.VALIDATED)) }
        await { Controller.getInstance().profileFieldsRepository.getEditableState() == EditableState.EDITABLE }
    }

    @Test
    fun aSignupBuildsButtonsLeadWhereTheirLabelsSay() {
        // Signup is on here, the opposite of the build setting in the first test, and this swaps
        // the button roles.
        val signup = object : AndroidCustomization(RuntimeEnvironment.getApplication()) {
            override fun isSignupEnabled() = true
        }
        val localization = Controller.getInstance().localization
        val slides = object : OnboardingAssets {
            override fun introSlideDrawable() = R.drawable.onboarding_intro
            override fun flashbackSlideDrawable() = R.drawable.onboarding_flashback
            override fun searchSlideDrawable() = R.drawable.onboarding_search
            override fun potdSlideDrawable() = R.drawable.onboarding_potd
        }
        val presenter = OnboardingPresenter(slides, DefaultSignInOptions(signup, localization), localization, Analytics)
        val intents = PublishSubject.create<OnboardingIntent>()
        // Subscribed before any intent is sent, so the effects emitted by the presses below are
        // all recorded.
        val effects = presenter.viewEffects().test()
        // Initialize goes in through the callback given to processIntents, because a
        // PublishSubject drops whatever is sent while it has no subscriber.
        presenter.processIntents(intents) { intents.onNext(OnboardingIntent.Initialize) }
        val state = presenter.viewState().blockingFirst()
        assertEquals("Sign up", state.signInPrimaryButton!!.label)
        assertEquals("Log in", state.signInSecondaryButton!!.label)

        intents.onNext(OnboardingIntent.SignInPrimaryButtonPressed)
        intents.onNext(OnboardingIntent.SignInSecondaryButtonPressed)
        // Effects come in press order: Sign up leads to the terms of service, and Log in leads to
        // the login screen.
        assertEquals(listOf(Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID, Controller.ScreenID.LOGIN_SCREEN_ID),
            effects.values().filterIsInstance<OnboardingPresenter.Effect.ShowScreen>().map { it.screenId })
    }
}
