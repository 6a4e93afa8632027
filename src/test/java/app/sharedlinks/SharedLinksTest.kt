/*
 * Fills SharedLinksArea with links, opens SharedLinksActivity from the home menu, and checks its
 * 20-row paging, deleting by long press, loading more, and sharing a row through a chooser.
 */
package app.sharedlinks

import android.content.Intent
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import sapi.standin.SapiStandIn
import sapi.standin.SharedLinksArea

class SharedLinksTest : StandInTest() {

    @Test
    fun listsDeletesLoadsMoreAndSharesTheUsersLinks() {
        val area = SapiStandIn.start().get(SharedLinksArea::class.java)
        repeat(22) { area.add("i1") }
        openFromHomeMenu(R.id.menu_shared_links, SharedLinksActivity::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())

        val screen = Robolectric.buildActivity(SharedLinksActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.shared_links_list)!!
        await { list.count == 20 }
        // Calls the long-click listener directly with no row view; position 0 removes the first
        // link.
        list.onItemLongClickListener!!.onItemLongClick(list, null, 0, 0)
        await { list.count == 19 }
        assertEquals(24, area.links.size)
        // The next page starts where it did before the delete.
        screen.findViewById<android.view.View>(R.id.shared_links_more)!!.performClick()
        // The 19 rows left plus the next page give 24, which is every link the area still holds
        // after the delete.
        await { list.count == 24 }

        shadowOf(list).performItemClick(0)
        await { app.peekNextStartedActivity() != null }
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a share intent whose text is the first row's link.
        assertEquals("https://share.example/l/2",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
