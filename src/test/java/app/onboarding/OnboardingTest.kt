package app.onboarding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.gallavio.android.AppInitializer
import com.gallavio.android.activities.AndroidHomeScreen
import com.gallavio.android.activities.LauncherActivity
import com.gallavio.android.activities.LoginActivity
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
import sapi.standin.SapiStandIn

class OnboardingTest : StandInTest() {

    @Test
    fun aFirstStartShowsTheOnboardingWhoseButtonLeadsToTheLogin() {
        signIn(username = "", password = "")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val slides = onboarding.findViewById<LinearLayout>(R.id.onboarding_slides)!!
        await { slides.childCount == 4 }
        // The remote config has no service here: reading it at the start records no crash report.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty())
        assertEquals("Relive your memories", (slides.getChildAt(1) as TextView).text)
        // Signup is off in this build: the primary button is hidden, the secondary one logs in.
        assertEquals(View.GONE, onboarding.findViewById<Button>(R.id.onboarding_primary)!!.visibility)
        val secondary = onboarding.findViewById<Button>(R.id.onboarding_secondary)!!
        assertEquals("Log in to your cloud", secondary.text)

        secondary.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        await { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username)!!.setText(SapiStandIn.USERNAME)
        login.findViewById<EditText>(R.id.login_password)!!.setText(SapiStandIn.PASSWORD)
        login.findViewById<Button>(R.id.login_button)!!.performClick()
        assertEquals(SapiStandIn.USERNAME, AppInitializer.getInstance().settings.credentials.username)
        assertEquals(AndroidHomeScreen::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
