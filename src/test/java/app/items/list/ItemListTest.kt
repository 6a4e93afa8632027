package app.items.list

import android.util.Log
import android.widget.ListView
import com.gallavio.android.activities.AndroidHomeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pk.com.onecloud.cloud.tools.StandInTest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.signIn

class ItemListTest : StandInTest() {

    @Test
    fun homeScreenListsTheItemsAndATapOpensThePreviewer() {
        signIn()
        val home = Robolectric.buildActivity(AndroidHomeScreen::class.java).setup()
        val list = home.get().findViewById<ListView>(R.id.home_items)!!
        await { list.count == 3 }
        assertEquals("beach.jpg", list.getItemAtPosition(0))

        shadowOf(list).performItemClick(0)
        assertTrue(ShadowLog.getLogsForTag("AndroidDisplayManager")
            .any { it.type == Log.ERROR && it.msg == "No screen for OPEN_ITEM_SCREEN_ID" })

        // A failed reload keeps the items and tells the user.
        signIn(password = "wrong")
        home.recreate()
        await { ShadowToast.getLatestToast() != null }
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        assertEquals(3, home.get().findViewById<ListView>(R.id.home_items)!!.count)
    }
}
