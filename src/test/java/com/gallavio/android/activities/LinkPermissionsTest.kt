/*
 * Tests the screen that sets a shared folder link's password, expiration and Office edit
 * permission, which is reached by long-tapping a folder in the folder browser. Each test signs in
 * and turns on user features at the server through activate, then reads or changes the link data
 * the server keeps for each folder. What the switches allow depends on the features securelinks
 * and viewandedit and on the server version. Without those features, each change is undone and a
 * plans screen opens instead.
 */
package com.gallavio.android.activities

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import app.core.composition.CompositionRoot
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.folders.browse.FolderBrowserActivity
import com.gallavio.util.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import pk.com.onecloud.cloud.tools.signIn
import sapi.standin.AccountArea
import sapi.standin.FoldersArea
import sapi.standin.SapiStandIn
import sapi.standin.SystemArea
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class LinkPermissionsTest : StandInTest() {

    private val server = SapiStandIn.start()
    private val folders = server.get(FoldersArea::class.java)
    /**
     * A getter, so each read sees the current map the server holds for link 2, which belongs to
     * the first root folder.
     */
    private val holidays get() = folders.links[2L]!!

    /** Has the app read the user's features, with [active] ones turned on at the server. */
    private fun activate(vararg active: String) {
        signIn()
        server.get(AccountArea::class.java).activeFeatures.addAll(active)
        // Refreshing and blocking makes the app know the features before any screen opens; with no
        // arguments, no feature is turned on.
        CompositionRoot.getUserFeatureRepository().refresh().blockingAwait()
    }

    /** The folder browser, from the home menu, long-tapped on the root's folder at [position] ("Holidays", "Work"). */
    private fun linkSettingsOf(position: Int): Intent {
        openFromHomeMenu(R.id.menu_folders, FolderBrowserActivity::class.java)
        // A second folder browser is built here, and its list of two root folders is long-tapped
        // directly through its listener, with no view.
        val list = Robolectric.buildActivity(FolderBrowserActivity::class.java).setup().get()
            .findViewById<ListView>(R.id.folder_entries)!!
        await { list.count == 2 }
        list.onItemLongClickListener.onItemLongClick(list, null, position, 0)
        return nextStarted(AndroidLinkPermissionsScreen::class.java)
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(AndroidLinkPermissionsScreen::class.java, intent).setup().get()

    /**
     * Waits for the progress view to be gone, the sign that the link settings have loaded.
     */
    private fun loaded(position: Int = 0) = open(linkSettingsOf(position)).also { screen ->
        await { screen.findViewById<View>(R.id.folder_links_progress)!!.visibility == View.GONE }
    }

    private fun nextStarted(screen: Class<*>): Intent =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun showsTheStateOfTheSharedFolderLink() {
        holidays["password"] = "pw"
        // 2 × 24 × 60 = 2880, which the screen shows as the date two days from now, so the expiry
        // counts minutes.
        holidays["expires"] = 2L * 24 * 60
        activate()
        val intent = linkSettingsOf(0)
        // The progress check runs inside a block synchronized on the server object, and the loaded
        // values are awaited only after the block is left.
        val screen = synchronized(server) {
            open(intent).also { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.folder_links_progress)!!.visibility) }
        }
        val root = screen.window.decorView
        await { root.text(R.id.passwordsubtitle) == "Protected by a password" }
        assertTrue(screen.findViewById<Switch>(R.id.passwordswitch)!!.isChecked)
        val inTwoDays = SimpleDateFormat("dd MMMM yyyy").format(Date(System.currentTimeMillis() + 2 * 86_400_000L))
        assertEquals(inTwoDays, root.text(R.id.expirationsubtitle))
        // No feature is active in this test, and the Office line reads that edits are not allowed.
        assertEquals("Edits not allowed", root.text(R.id.msofficesubtitle))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.folder_links_progress)!!.visibility)
    }

    @Test
    fun setsAndRemovesThePasswordAlsoAfterARotation() {
        activate("securelinks")
        // Calling recreate after setup rebuilds the screen as a rotation would, and the password
        // flow must still work on the new instance.
        val screen = Robolectric.buildActivity(AndroidLinkPermissionsScreen::class.java, linkSettingsOf(0)).setup().recreate().get()
        await { screen.findViewById<View>(R.id.folder_links_progress)!!.visibility == View.GONE }
        screen.findViewById<View>(R.id.passwordlayout)!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.linkpassword)!!.setText("s3cret")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitToast("Password set")
        assertEquals("s3cret", holidays["password"])
        val switch = screen.findViewById<Switch>(R.id.passwordswitch)!!
        await { switch.isChecked && screen.window.decorView.text(R.id.passwordsubtitle) == "Protected by a password" }

        switch.performClick()
        awaitToast("Password removed")
        assertEquals("", holidays["password"])
        await { screen.window.decorView.text(R.id.passwordsubtitle) == "No password" }
    }

    @Test
    fun theServerRefusesAPasswordOnceThePlanHasNoSecureLinks() {
        activate("securelinks")
        val screen = loaded()
        // Features are cleared at the server only after the screen has loaded, so the screen still
        // offers the password dialog, and the server's refusal turns the switch back off.
        server.get(AccountArea::class.java).activeFeatures.clear()
        val switch = screen.findViewById<Switch>(R.id.passwordswitch)!!
        switch.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.linkpassword)!!.setText("s3cret")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { !switch.isChecked }
        assertEquals("", holidays["password"])
        assertFalse(ShadowToast.getTextOfLatestToast() == "Password set")
    }

    @Test
    fun setsAndClearsTheExpiration() {
        activate("securelinks")
        val screen = loaded()
        val switch = screen.findViewById<Switch>(R.id.expirationswitch)!!
        // Turned on, then the picker closed with Back: no date, so the switch goes off again.
        switch.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).cancel()
        // Runs the dialog's cancel handling before the switch is checked.
        ShadowLooper.idleMainLooper()
        assertFalse(switch.isChecked)

        screen.findViewById<View>(R.id.expirationlayout)!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The earliest date the picker allows lies more than 23 hours ahead.
        assertTrue(picker.datePicker.minDate > System.currentTimeMillis() + 23 * 3_600_000L)
        val inTwoDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        picker.updateDate(inTwoDays.get(Calendar.YEAR), inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitToast("Expiration set")
        // Two days are 2880 minutes; the check accepts values from 2878 up.
        assertTrue(holidays["expires"] as Long in 2878L..2880L)
        await { switch.isChecked }

        // Turning the switch off sets the expiry to 0, which the screen shows as never expiring.
        switch.performClick()
        awaitToast("Expiration removed")
        assertEquals(0L, holidays["expires"])
        await { screen.window.decorView.text(R.id.expirationsubtitle) == "Never expires" }
    }

    @Test
    fun turnsOfficeCollaborationOnAndOffAndHidesItForAnOlderServer() {
        activate("securelinks", "viewandedit")
        await { ServerCaps.from(Controller.getInstance()).serverVersion >= Version.parse("25.0.0.3") }
        val screen = loaded()
        screen.findViewById<View>(R.id.msofficelayout)!!.performClick()
        awaitToast("Office edits allowed")
        assertEquals(true, holidays["allowchanges"])
        val switch = screen.findViewById<Switch>(R.id.msofficeswitch)!!
        await { switch.isChecked }
        switch.performClick()
        awaitToast("Office edits not allowed")
        assertEquals(false, holidays["allowchanges"])

        // Lowering the server version and refreshing the app's system information hides the Office
        // line on the next load.
        server.get(SystemArea::class.java).version = "25.0.0.2"
        Controller.getInstance().systemInformationListener.refresh()
        await { ServerCaps.from(Controller.getInstance()).serverVersion < Version.parse("25.0.0.3") }
        assertEquals(View.GONE, loaded().findViewById<View>(R.id.msofficelayout)!!.visibility)
    }

    @Test
    fun sharesTheLinkOfAFolderAndFinishes() {
        activate()
        // Position 1 is the second root folder, whose link has id 3.
        val screen = open(linkSettingsOf(1))
        shadowOf(screen).clickMenuItem(R.id.menuid_link_save)
        await { screen.isFinishing }
        // The shared text comes wrapped in a chooser intent, whose EXTRA_INTENT carries the link's
        // url.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(folders.links[3L]!!["url"], sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutTheFeaturesEachChangeIsUndoneAndThePlansOpen() {
        activate()
        val screen = loaded()
        // With no features, tapping a row opens the subscriptions screen, which shows the current
        // plan and storage.
        screen.findViewById<View>(R.id.passwordlayout)!!.performClick()
        val subscriptions = Robolectric.buildActivity(AndroidSubscriptionsScreen::class.java,
            nextStarted(AndroidSubscriptionsScreen::class.java)).setup().get()
        await { (subscriptions.window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .getChildAt(0).let { it is TextView && it.text.toString() == "Plan: free, 5.4 GB" } }
        screen.findViewById<View>(R.id.expirationlayout)!!.performClick()
        nextStarted(AndroidSubscriptionsScreen::class.java)
        // Each switch turned on springs back off and opens the plans screen again, and the
        // server's password and expiry stay as they were.
        for (id in listOf(R.id.passwordswitch, R.id.expirationswitch)) {
            val switch = screen.findViewById<Switch>(id)!!
            switch.performClick()
            assertFalse(switch.isChecked)
            nextStarted(AndroidSubscriptionsScreen::class.java)
        }
        assertEquals("", holidays["password"])
        assertEquals(0L, holidays["expires"])

        // Opened again, the screen follows the features and plan the user has now; SECURELINKS
        // alone does not allow edits in Office.
        server.get(AccountArea::class.java).apply { activeFeatures.add("securelinks"); promotedPlan = "Premium" }
        // Once securelinks is on, the pro_hook_password view goes away, but the Office switch and
        // row open the promoted plan screen, and the server still holds no edit permission.
        val again = loaded()
        await { again.findViewById<View>(R.id.pro_hook_password)!!.visibility == View.GONE }
        val office = again.findViewById<Switch>(R.id.msofficeswitch)!!
        office.performClick()
        assertFalse(office.isChecked)
        nextStarted(AndroidPromotedPlanScreen::class.java)
        again.findViewById<View>(R.id.msofficelayout)!!.performClick()
        nextStarted(AndroidPromotedPlanScreen::class.java)
        assertEquals(false, holidays["allowchanges"])
    }
}
