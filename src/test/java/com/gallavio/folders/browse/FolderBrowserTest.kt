/*
 * Drives the folder browser screen against the server's FoldersArea: it opens a folder from the
 * list, goes back up, creates a folder and has a duplicate name refused. Every step waits with
 * await for the path text and the entry count, because the screen loads its entries
 * asynchronously.
 */
package com.gallavio.folders.browse

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import sapi.standin.FoldersArea
import sapi.standin.SapiStandIn

class FolderBrowserTest : StandInTest() {

    @Test
    fun opensFoldersGoesUpAndCreatesAFolder() {
        val area = SapiStandIn.start().get(FoldersArea::class.java)
        openFromHomeMenu(R.id.menu_folders, FolderBrowserActivity::class.java)

        val screen = Robolectric.buildActivity(FolderBrowserActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.folder_entries)!!
        val path = screen.findViewById<TextView>(R.id.folder_path)!!
        // The root lists two entries; the first is "Holidays", which holds one entry.
        await { path.text == "My folders" && list.count == 2 }
        shadowOf(list).performItemClick(0)
        await { path.text == "My folders/Holidays" && list.count == 1 }
        screen.findViewById<View>(R.id.folder_up)!!.performClick()
        await { path.text == "My folders" && list.count == 2 }

        screen.findViewById<EditText>(R.id.folder_new_name)!!.setText("Music")
        screen.findViewById<View>(R.id.folder_create)!!.performClick()
        await { list.count == 3 }
        assertEquals("Music", area.folders.last()["name"])

        // A second folder of that name is refused.
        screen.findViewById<View>(R.id.folder_create)!!.performClick()
        await { ShadowToast.getLatestToast() != null }
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        assertEquals(3, list.count)
    }
}
