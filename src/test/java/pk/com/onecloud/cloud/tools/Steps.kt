/*
 * Helpers that drive the app under Robolectric as a user would. signIn puts the phone on its home
 * network before it stores the credentials, and openFromHomeMenu signs in this way before it
 * reaches a screen from the home menu. onNetwork gives the active network a fresh cellular set of
 * capabilities, so each call replaces whatever the previous call set.
 */
package pk.com.onecloud.cloud.tools

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.gallavio.android.AppInitializer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import sapi.standin.SapiStandIn

/** Signs in as the stand-in's user, as the login screen does, on the phone's home network. */
fun signIn(username: String = SapiStandIn.USERNAME, password: String = SapiStandIn.PASSWORD) {
    onNetwork(roaming = false)
    AppInitializer.getInstance().settings.setCredentials(username, password)
}

/** Runs the main looper until [done] holds, while the server answers on other threads. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    // One more turn after the loop runs what was posted during its last pass, so a condition met
    // just at the end is still seen; after five seconds the assertion fails the test.
    ShadowLooper.idleMainLooper()
    assertTrue("condition not met in time", done())
}

/** Signs in, opens the home screen and picks [menuId] in its menu; the intent of the screen it starts. */
fun openFromHomeMenu(menuId: Int, screen: Class<*>): android.content.Intent {
    signIn()
    val home = org.robolectric.Robolectric.buildActivity(com.gallavio.android.activities.AndroidHomeScreen::class.java).setup().get()
    shadowOf(home).clickMenuItem(menuId)
    // Robolectric hands out and drops the oldest start not yet taken, so a start made during the
    // home screen's setup would be compared here instead and fail the check.
    val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    org.junit.Assert.assertEquals(screen.name, started.component!!.className)
    return started
}

/**
 * Puts the phone on its home network or roaming: the default (cellular) network claims
 * NOT_ROAMING only at home, and Robolectric's claims none.
 */
fun onNetwork(roaming: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val network = connectivity.activeNetwork!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    if (!roaming) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
    shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
}
