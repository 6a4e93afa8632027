/*
 * Tests the manual backup screen with a DeviceMedia provider installed as the device's media
 * store. The list first shows buckets; clicking one shows its pictures, and the checked pictures
 * are added to the controller's upload queue. One test runs UploadWorker directly to check that a
 * picture deleted after queueing leaves the queue while the next is still sent. Another checks
 * that leaving from the bucket list shows no toast.
 */
package com.gallavio.manualbackup

import android.view.View
import android.widget.ListView
import androidx.work.testing.TestListenableWorkerBuilder
import com.gallavio.android.work.media.transfer.upload.UploadWorker
import com.gallavio.client.controller.Controller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.DeviceMedia
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import sapi.standin.MediaArea
import sapi.standin.SapiStandIn

class ManualBackupTest : StandInTest() {

    @Test
    fun picksItemsOfABucketAndQueuesTheirUpload() {
        // Three pictures in two buckets: b1 "Camera" holds two and b2 "Screenshots" holds one, so
        // the bucket list has two rows.
        DeviceMedia(listOf(1L, "a.jpg", 100L, "b1", "Camera"), listOf(2L, "b.jpg", 200L, "b1", "Camera"),
            listOf(3L, "c.jpg", 300L, "b2", "Screenshots")).install()
        openFromHomeMenu(R.id.menu_manual_backup, ManualBackupActivity::class.java)
        val screen = Robolectric.buildActivity(ManualBackupActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.manual_backup_list)!!
        await { list.count == 2 }
        assertEquals("Screenshots", list.getItemAtPosition(1))

        // Opening bucket b1 replaces the buckets with its two pictures, a.jpg and b.jpg.
        shadowOf(list).performItemClick(0)
        await { list.count == 2 && list.getItemAtPosition(1) == "b.jpg" }
        screen.findViewById<View>(R.id.manual_backup_all)!!.performClick()
        await { list.checkedItemCount == 2 }
        screen.findViewById<View>(R.id.manual_backup_none)!!.performClick()
        await { list.checkedItemCount == 0 }
        shadowOf(list).performItemClick(1)
        await { list.checkedItemCount == 1 }

        // The queue size is read before uploading, so the check is +1 whatever earlier tests left
        // queued.
        val queued = Controller.getInstance().uploadQueue.observeSize().blockingFirst()
        screen.findViewById<View>(R.id.manual_backup_upload)!!.performClick()
        await { screen.isFinishing }
        assertEquals("1 item is being backed up", ShadowToast.getTextOfLatestToast())
        assertEquals(queued + 1, Controller.getInstance().uploadQueue.observeSize().blockingFirst())
        // The row checked last is still checked after the screen finishes.
        assertTrue(list.isItemChecked(1))
    }

    @Test
    fun aPictureDeletedAfterItWasQueuedLeavesTheQueueAndTheNextIsSent() {
        val server = SapiStandIn.start()
        // Both pictures are in bucket b1, so the bucket list has a single row.
        val media = DeviceMedia(listOf(1L, "dog.jpg", 100L, "b1", "Camera"), listOf(2L, "shot.png", 200L, "b1", "Camera")).install()
        openFromHomeMenu(R.id.menu_manual_backup, ManualBackupActivity::class.java)
        val screen = Robolectric.buildActivity(ManualBackupActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.manual_backup_list)!!
        await { list.count == 1 }
        shadowOf(list).performItemClick(0)
        await { list.count == 2 && list.getItemAtPosition(1) == "shot.png" }
        screen.findViewById<View>(R.id.manual_backup_all)!!.performClick()
        screen.findViewById<View>(R.id.manual_backup_upload)!!.performClick()
        await { screen.isFinishing }

        // dog.jpg is removed from the provider after it was queued, so its openFile now throws
        // FileNotFoundException.
        media.pictures.removeAt(0)
        val context = RuntimeEnvironment.getApplication()
        // blockingGet waits for the worker's result, so the server's items are complete when read
        // below.
        TestListenableWorkerBuilder.from(context, UploadWorker::class.java).build().createWork().blockingGet()
        val sent = server.get(MediaArea::class.java).items.values.map { it.name }
        assertTrue("shot.png" in sent && "dog.jpg" !in sent)
        // An empty queue shows the deleted picture was dropped rather than left waiting.
        assertNull(Controller.getInstance().uploadQueue.peek())
    }

    @Test
    fun backFromTheBucketsLeavesWithoutTellingOfAnUpload() {
        DeviceMedia(listOf(1L, "a.jpg", 100L, "b1", "Camera")).install()
        openFromHomeMenu(R.id.menu_manual_backup, ManualBackupActivity::class.java)
        val screen = Robolectric.buildActivity(ManualBackupActivity::class.java).setup().get()
        await { screen.findViewById<ListView>(R.id.manual_backup_list)!!.count == 1 }
        // Back is pressed on the bucket list, before anything was chosen.
        screen.onBackPressed()
        await { screen.isFinishing }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
