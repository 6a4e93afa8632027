/*
 * Robolectric tests of the item previewer, AndroidOpenItemScreen, against the server that
 * SapiStandIn.start returns: opening items from the home list, pictures, videos and songs,
 * swiping, deleting, sharing, labels, downloads, the action bar and cast. Most tests call open,
 * which signs in, waits for the home list to match the server's items and taps one; the list holds
 * beach.jpg, party.mp4 and song.mp3 at positions 0 to 2, with guids i1 to i3. Each test collects
 * whatever any thread throws, and disconnect tears the screen down, resets shared singletons and
 * Rx hooks, then fails the test if anything was collected.
 */
package com.gallavio.android.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.StrictMode
import android.view.inputmethod.EditorInfo
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import androidx.work.testing.TestListenableWorkerBuilder
import com.gallavio.android.work.media.transfer.download.DownloadWorker
import com.gallavio.android.cast.CastProvider
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.PreviewerOpener
import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.controller.SingleItemQueryResultProvider
import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.ui.Screen
import com.gallavio.client.ui.ActionBarVisibilityChangedMessage
import com.gallavio.transfer.download.DownloadQueue
import com.gallavio.transfer.download.DownloadRequest
import com.gallavio.util.bus.BusListener
import com.gallavio.util.bus.MessageBus
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.signIn
import sapi.standin.ItemsArea
import sapi.standin.LabelsArea
import sapi.standin.MediaArea
import sapi.standin.SapiStandIn
import sapi.standin.SharedLinksArea
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class OpenItemTest : StandInTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A server is started for each test instance, as JUnit builds one instance per test.
     */
    private val server = SapiStandIn.start()
    private lateinit var screen: ActivityController<AndroidOpenItemScreen>
    private val activity get() = screen.get()
    private val pager get() = activity.findViewById<ViewPager>(R.id.viewpager)!!
    /**
     * The metadata table of plugin 2048, which holds the previewed items' rows; tests insert,
     * count and delete rows in it directly.
     */
    private val table get() = Controller.getInstance().pluginRegistry.getPlugin(2048).metadataTable
    /**
     * Filled by the handler set in catchCrashes and checked empty in disconnect.
     */
    private val uncaught = mutableListOf<Throwable>()
    /**
     * The handler in place before the test, put back in disconnect.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun catchCrashes() {
        // Collects what any thread throws instead of leaving it to the previous handler, so
        // disconnect can fail the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        // the file provider keeps the folders of the test before; each test has its own
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @After
    fun disconnect() {
        // CastProvider is a single shared instance and one test connects it, so it is disconnected
        // after every test.
        CastProvider.getInstance().cast.connected = false
        // Only tests that opened a screen set it; pause, stop and destroy run the screen's full
        // teardown before the next test.
        if (::screen.isInitialized) screen.pause().stop().destroy()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        // Undoes the io scheduler that aPictureThatComesLateIsNotDrawnBehindTheNextItem replaces.
        RxJavaPlugins.reset()
        // Checked after the old handler is back, so a failure lists every error collected during
        // the test.
        assertEquals(listOf<Throwable>(), uncaught)
    }

    /** Opens the home list's item at [position] in the previewer, as a tap does. */
    private fun open(position: Int) {
        signIn()
        val home = Robolectric.buildActivity(AndroidHomeScreen::class.java).setup().get()
        val list = home.findViewById<ListView>(R.id.home_items)!!
        // Waits until the list holds as many rows as the server has items, so the tapped position
        // exists.
        await { list.count == server.get(ItemsArea::class.java).items.size }
        shadowOf(list).performItemClick(position)
        // The intent the tap started is read back and used to build the real screen.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AndroidOpenItemScreen::class.java.name, started.component!!.className)
        screen = Robolectric.buildActivity(AndroidOpenItemScreen::class.java, started).setup()
        // The page is bound later, so the screen counts as open once its name label has text.
        await { pageText(R.id.openitem_page_name) != null }
    }

    /**
     * Null while the current page's fragment or its view is not there yet, which lets await poll
     * it.
     */
    private fun pageText(id: Int): String? = (pager.adapter as OpenItemPagerAdapter).getFragmentAt(pager.currentItem)
        ?.view?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Reads the name column of the controller's current item rather than of the page view.
     */
    private fun currentName() = activity.screenController.currentItem.let { it.getValue(it.getColumn("name")) }

    @Test
    fun aPictureShowsWithItsNameAndNoPlayButton() {
        open(0)
        assertEquals("beach.jpg", pageText(R.id.openitem_page_name))
        assertEquals("picture", pageText(R.id.openitem_page_details))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.openitem_layplay)!!.visibility)
        val picture = activity.findViewById<ImageView>(R.id.openitem_imgpreview)!!
        // The bitmap arrives later, so its width is polled.
        await { (picture.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
    }

    /**
     * The app's io work runs on one thread; beach.jpg's kept picture is a pipe that the test fills
     * only after the swipe to the next item, as a big picture still decodes then.
     */
    @Test
    fun aPictureThatComesLateIsNotDrawnBehindTheNextItem() {
        // With one io thread, io tasks run in the order submitted, so the empty task submitted at
        // the end can only finish after the late decode.
        val io = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        open(0)
        // The kept picture's file in the plugin's thumbnail cache, named by the item's guid.
        val picture = File(Controller.getInstance().pluginRegistry.getPlugin(2048).thumbnailCache,
            MediaItemFactory.guidOf(activity.screenController.currentItem))
        val preview = activity.findViewById<ImageView>(R.id.openitem_imgpreview)!!
        await { (preview.drawable as? BitmapDrawable)?.bitmap != null } // beach.jpg's picture is kept whole
        pager.currentItem = 1
        // Waits until the controller is on party.mp4 before the kept file is swapped.
        await { currentName() == "party.mp4" }
        val bytes = picture.readBytes()
        picture.delete()
        // The kept file is replaced by a named pipe at the same path; mkfifo must exit with 0.
        assertEquals(0, ProcessBuilder("mkfifo", picture.path).start().waitFor())
        val reading = CountDownLatch(1)
        val swiped = CountDownLatch(1)
        // Opening a pipe for writing blocks until a reader opens it, so reading counts down only
        // once the screen has begun reading the picture; the bytes are then held back until swiped
        // counts down.
        thread(isDaemon = true) { FileOutputStream(picture).use { reading.countDown(); swiped.await(); it.write(bytes) } }
        pager.currentItem = 0
        // Waits until the swipe back to beach.jpg has started reading the pipe.
        await { reading.count == 0L }
        pager.currentItem = 1
        // The visible play layout shows party.mp4's page is bound before the picture arrives.
        await { currentName() == "party.mp4" && activity.findViewById<View>(R.id.openitem_layplay)!!.visibility == View.VISIBLE }
        swiped.countDown()
        // Returns only after every earlier io task, the late decode included, has finished.
        io.submit {}.get()
        // Runs whatever the decode posted to the main thread.
        ShadowLooper.idleMainLooper()
        // The picture that arrived late is not set on the preview; its drawable holds no bitmap.
        assertEquals(null, (preview.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun aVideoSwipedToGetsTheDownloadButtonThenPlaysOnceOnThePhone() {
        open(0)
        pager.currentItem = 1
        val button = activity.findViewById<ImageView>(R.id.openitem_btnplay)!!
        await { button.visibility == View.VISIBLE }
        // Not yet on the phone, so the button shows the download icon.
        assertEquals(R.drawable.openitem_btndownload, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        // The tap queues a download of party.mp4's guid, i2.
        assertEquals("i2", DownloadQueue.getInstance(app).peek()!!.guid)
        // Gives the downloads folder's file system 1000 blocks, 1000 free and 1000 available, so
        // StatFs queries on it return values.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000)
        // Runs the download work at once and waits for it.
        TestListenableWorkerBuilder.from(app, DownloadWorker::class.java).build().createWork().blockingGet()
        // Waits until the icon is no longer the download one; the next tap starts a viewer.
        await { shadowOf(button.drawable).createdFromResId != R.drawable.openitem_btndownload }
        button.performClick()
        val played = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, played.action)
        StrictMode.enableDeathOnFileUriExposure() // as on a phone, for the app's targetSdk
        try {
            played.prepareToLeaveProcess(true)
        } finally {
            StrictMode.disableDeathOnFileUriExposure()
        }
        assertEquals("video/mp4", played.type)
        // The receiving app is allowed to read the URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, played.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Bytes 4 to 7 of an MP4 file hold its ftyp box type, so reading them through the content
        // resolver shows the URI opens the downloaded video.
        assertEquals("ftyp", app.contentResolver.openInputStream(played.data!!)!!.readBytes().decodeToString(4, 8))
        pager.currentItem = 0
        // Back on the picture, the play layout is gone again.
        await { activity.findViewById<View>(R.id.openitem_layplay)!!.visibility == View.GONE }
    }

    @Test
    fun aSongOpensAndIsSavedIntoAPickedFolder() {
        open(2)
        assertEquals("song.mp3", currentName())
        // The server now serves i3 as audio whose content is the two bytes "la".
        server.get(MediaArea::class.java).items["i3"] = MediaArea.Item("i3", "audio", "song.mp3", "la".toByteArray())
        // Starts the folder picker for a result.
        shadowOf(activity).clickMenuItem(R.id.menuid_savetogallery)
        val request = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SaveToActivity::class.java, request.intent).setup().get()
        // The picker's list is the first child of its content view; its first row is picked.
        shadowOf(picker.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView).performItemClick(0)
        // Hands the picker's result back to the previewer, as the framework would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The file lands in the app's external files folder under the item's name, holding the
        // server's bytes.
        val saved = File(app.getExternalFilesDir(null), "song.mp3")
        await { saved.exists() && saved.readText() == "la" }
    }

    @Test
    fun anItemThePhoneCantShowSaysSo() {
        signIn()
        // A document row added straight to the local table, with no item on the server.
        table.insertIfAbsent("d1", "document", "notes.txt")
        val controller = Controller.getInstance()
        // Opens the previewer the way the app does for one item, through a single-item query with
        // position -1 and an empty Screen; the started intent is then built into the screen.
        PreviewerOpener(controller.pluginRegistry.getPlugin(2048), controller)
            .open(SingleItemQueryResultProvider(table.getIdOfGuid("d1"), 2048), -1, object : Screen {}, PreviewerOption())
        screen = Robolectric.buildActivity(AndroidOpenItemScreen::class.java, shadowOf(app).nextStartedActivity).setup()
        val message = activity.findViewById<TextView>(R.id.openitem_lblunplayable)!!
        await { message.visibility == View.VISIBLE }
        assertEquals("This item can't be played on the phone", message.text.toString())
    }

    @Test
    fun swipingFollowsTheItemsAndGoesRoundOnceAtARealEnd() {
        open(0)
        // a short drag toward page 1, let go: the pager settles back on page 0, frame by frame
        pager.beginFakeDrag()
        // 20 pixels is too short a drag to change page.
        pager.fakeDragBy(-20f)
        pager.endFakeDrag()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Two computeScroll calls let the pager's scroller reach its end between the looper runs.
        repeat(2) { pager.computeScroll() }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, pager.currentItem)
        pager.currentItem = 1
        await { currentName() == "party.mp4" }
        // The scroll states are reported by hand in the order a real drag gives them; moved to
        // page 0 during a drag, the pager stays there when idle.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING)
        pager.currentItem = 0
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
        assertEquals(0, pager.currentItem)
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING)
        // A drag that ends idle on page 0 without moving sends the pager on to page 1.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
        assertEquals(1, pager.currentItem)
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING)
        // Settling then idle, with no drag before, does not move it.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
        assertEquals(1, pager.currentItem)
        await { currentName() == "party.mp4" }
    }

    @Test
    fun deleteRemovesTheItemHereAndOnTheServer() {
        open(0)
        val count = pager.adapter!!.count
        shadowOf(activity).clickMenuItem(R.id.menuid_delete)
        // The adapter drops the deleted item once the delete has gone through.
        await { pager.adapter!!.count == count - 1 }
        assertTrue(server.get(ItemsArea::class.java).items.none { it["guid"] == "i1" })
        // The next item, party.mp4, takes the deleted one's place.
        assertEquals("party.mp4", currentName())
    }

    @Test
    fun aDeleteTheServerRefusesKeepsTheItem() {
        open(0)
        // The item is taken off the server so the delete request fails.
        server.get(ItemsArea::class.java).items.removeAt(0)
        server.get(MediaArea::class.java).items.remove("i1")
        // Local row count before the delete attempt.
        val count = table.query().cursor.count
        shadowOf(activity).clickMenuItem(R.id.menuid_delete)
        await { ShadowToast.getLatestToast() != null }
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        // The failed delete leaves the local rows as they were.
        assertEquals(count, table.query().cursor.count)
    }

    @Test
    fun shareViaLinkAndSaveToThePhone() {
        open(0)
        val links = server.get(SharedLinksArea::class.java).links
        // The shared text is the url of the last link the server created.
        val link = sharedVia().getStringExtra(Intent.EXTRA_TEXT)
        assertEquals(links.last()["url"], link)
        // A downloaded copy of beach.jpg in the downloads folder makes the share carry the file
        // too.
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "beach.jpg").writeText("sand")
        // The file is offered through the app's files provider, under its downloads path.
        assertEquals("content://${app.packageName}.files/downloads/beach.jpg",
            sharedVia().getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())

        shadowOf(activity).clickMenuItem(R.id.menuid_get_link)
        await { ShadowToast.getLatestToast() != null }
        // The link is also shown in a toast.
        assertEquals(links.last()["url"], ShadowToast.getTextOfLatestToast())
        // The link covers only the open item.
        assertEquals(listOf("i1"), links.last()["guids"])

        shadowOf(activity).clickMenuItem(R.id.menuid_savetogallery)
        val queue = DownloadQueue.getInstance(app)
        // Saving queues a download of the open item by guid and name.
        assertEquals(DownloadRequest("i1", "beach.jpg"), queue.peek())
        // Taken off the queue again so the request is not left behind.
        queue.remove(queue.peek()!!)
    }

    /** Shares the item via the chooser; what the chooser offers. */
    private fun sharedVia(): Intent {
        shadowOf(activity).clickMenuItem(R.id.menuid_share_via)
        // The chooser starts asynchronously, so it is awaited with a peek that does not consume
        // it.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The intent inside the chooser is what the app picked by the user would receive.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun addToLabelPutsTheItemInThePickedLabelOrANewOne() {
        // Position 1 is party.mp4, guid i2.
        open(1)
        shadowOf(activity).clickMenuItem(R.id.menuid_addtolabel)
        val request = shadowOf(activity).nextStartedActivityForResult
        var picker = Robolectric.buildActivity(LabelPickerActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.label_picker_labels)!!
        // The picker loads two labels.
        await { list.count == 2 }
        shadowOf(list).performItemClick(1)
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val albums = server.get(LabelsArea::class.java).albums
        // i2 is appended to the picked label after the i1 and i3 it held.
        await { albums[1].guids == listOf("i1", "i3", "i2") }

        // A second picker on the same request intent, used to make a new label.
        picker = Robolectric.buildActivity(LabelPickerActivity::class.java, request.intent).setup().get()
        val name = picker.findViewById<EditText>(R.id.label_picker_name)!!
        // With an empty name, Done does not finish the picker.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(picker.isFinishing)
        name.setText("Summer")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // A new label named Summer holding only i2 appears on the server.
        await { albums.any { it.name == "Summer" && it.guids == listOf("i2") } }
    }

    @Test
    fun aFinishedDownloadRefreshesTheItemsAtTheSamePlaceAndNoItemsClose() {
        open(0)
        pager.currentItem = 1
        await { currentName() == "party.mp4" }
        val queue = DownloadQueue.getInstance(app)
        // The adapter in use, to tell when a new one replaces it.
        val before = pager.adapter
        // A request for the current item is added and then taken off the queue, which makes the
        // screen reload its items.
        queue.add(DownloadRequest("i2", "party.mp4"))
        queue.remove(queue.peek()!!)
        await { pager.adapter !== before }
        // The reload keeps the pager at party.mp4's position.
        assertEquals(1, pager.currentItem)

        // Every local row is deleted, so the next reload finds no items.
        table.query().cursor.use { while (it.moveToNext()) table.delete(it.getLong(0)) }
        queue.add(DownloadRequest("i2", "party.mp4"))
        queue.remove(queue.peek()!!)
        // With nothing left to show, the screen finishes.
        await { activity.isFinishing }
    }

    @Test
    fun aScreenStartedWithoutItsItemsStaysUp() {
        signIn()
        screen = Robolectric.buildActivity(AndroidOpenItemScreen::class.java,
            Intent(app, AndroidOpenItemScreen::class.java).putExtra("REFRESHABLE_PLUGIN_ID_PARAM", 2048)).setup()
        // The screen stays up without a controller; disconnect still checks that no thread threw.
        assertNull(activity.screenController)
    }

    @Test
    fun backAnswersThePosition() {
        open(0)
        pager.currentItem = 1
        // Back answers RESULT_OK with the pager's position, 1, in RESULT_POSITION, and finishes.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra("RESULT_POSITION", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theActionBarHidesAfterItsTimeAndATapBringsItBack() {
        val seen = mutableListOf<Boolean>()
        // Registered before open so both the hide and the show messages are seen.
        val listener = BusListener { seen.add((it as ActionBarVisibilityChangedMessage).visible) }
        MessageBus.getInstance().register(ActionBarVisibilityChangedMessage::class.java, listener)
        open(0)
        // Six seconds of main looper time let the bar's hide delay pass.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertFalse(activity.supportActionBar!!.isShowing)
        (0 until pager.childCount).forEach { pager.getChildAt(it).performClick() }
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportActionBar!!.isShowing)
        // The first two messages are hidden, then shown.
        assertEquals(listOf(false, true), seen.take(2))
        // The bus is a single shared instance, so the listener is removed.
        MessageBus.getInstance().unregister(ActionBarVisibilityChangedMessage::class.java, listener)
    }

    @Test
    fun aConnectedCastDeviceGetsTheItemAndTheVolumeKeys() {
        // Set before open so the screen finds a connected device.
        CastProvider.getInstance().cast.connected = true
        open(0)
        val cast = CastProvider.getInstance().cast
        // Both the cast and the prepared item carry the local id of i1.
        assertEquals(table.getIdOfGuid("i1"), cast.cast.id)
        assertEquals(table.getIdOfGuid("i1"), cast.prepared.id)
        val volume = cast.volume
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        // One press of volume up, down then up, raises the device volume by 1.
        assertEquals(volume + 1, cast.volume)
    }
}
