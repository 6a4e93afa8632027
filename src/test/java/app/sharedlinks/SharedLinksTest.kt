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
    fun listsLoadsMoreDeletesAndSharesTheUsersLinks() {
        val area = SapiStandIn.start().get(SharedLinksArea::class.java)
        area.links.addAll((4L..25L).map { SharedLinksArea.link(it, "i1") })
        openFromHomeMenu(R.id.menu_shared_links, SharedLinksActivity::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())

        val screen = Robolectric.buildActivity(SharedLinksActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.shared_links_list)!!
        await { list.count == 20 }
        screen.findViewById<android.view.View>(R.id.shared_links_more)!!.performClick()
        await { list.count == 25 }

        list.onItemLongClickListener!!.onItemLongClick(list, null, 0, 0)
        await { list.count == 24 }
        assertEquals(24, area.links.size)

        shadowOf(list).performItemClick(0)
        await { app.peekNextStartedActivity() != null }
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://share.example/l/2",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
