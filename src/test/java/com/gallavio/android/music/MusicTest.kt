/*
 * Tests the Music source plugin under Robolectric: listing device audio for full and selective
 * upload, playing songs through the bound background service, and showing item details by origin.
 * Each test opens the screen through openMusic. Playback tests first call playable, which binds a
 * created BackgroundMusicPlayerService and registers shadow media, then call prepared to move the
 * newest shadow player from preparing to playing. The @Before step detaches and clears the
 * plugin's itemPlayer.
 */
package com.gallavio.android.music

import android.content.ComponentName
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import com.gallavio.android.activities.AndroidSourceScreen
import com.gallavio.android.services.BackgroundMusicPlayerService
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.Playback
import com.gallavio.client.storage.ItemRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.DeviceMedia
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MusicTest : StandInTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each use asks the registry again and sees the plugin's
     * current itemPlayer; the cast throws if that id maps to another plugin type.
     */
    private val music get() = Controller.getInstance().pluginRegistry.getPlugin(512) as MusicSource
    private val device = DeviceMedia().apply {
        // Rows are id, name and size in bytes. long.mp3 has 300 * 1024 * 1024 = 314,572,800 bytes,
        // and the upload tests list only the other two, so it is the one left out.
        audio = listOf(listOf(1L, "a.mp3", 100L), listOf(2L, "b.mp3", 200L), listOf(3L, "long.mp3", 300L * 1024 * 1024))
    }.install()

    /** Each test starts the app anew, and with it the plugin's one player. */
    @Before
    fun newPlayer() {
        (music.itemPlayer as BackgroundPlayerLink).detachFromBackground()
        // Detaching comes first because it reaches the player through this field; once the field
        // is nulled, the next test doesn't start from this player's status.
        ReflectionHelpers.setField(music, "itemPlayer", null)
    }

    private fun uri(id: Int) = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "$id")

    /** Opens Music from the home menu and picks [choice] on its choice screen; the list shown. */
    private fun openMusic(choice: Int): Pair<AndroidSourceScreen, ListView> {
        openFromHomeMenu(R.id.menu_music, AndroidSourceScreen::class.java)
        val screen = Robolectric.buildActivity(AndroidSourceScreen::class.java).setup().get()
        screen.findViewById<View>(choice)!!.performClick()
        // Runs the work the click posted to the main looper, so the list for the chosen mode
        // exists before it is looked up.
        ShadowLooper.idleMainLooper()
        return screen to screen.findViewById<ListView>(R.id.source_list)!!
    }

    /**
     * Builds a fresh row with no recycled view, so it shows the adapter's state at that moment;
     * rows fetched earlier don't update, which is why tests call row again after each step.
     */
    private fun ListView.row(position: Int): View = adapter.getView(position, null, this)

    private fun View.shown(tag: String) = findViewWithTag<View>(tag).visibility == View.VISIBLE

    /** The media player the service made last, which prepares only when [prepared] is called. */
    private lateinit var media: ShadowMediaPlayer

    private fun prepared() {
        // Simulates the newest player finishing its prepare; idling then lets the posted callbacks
        // update the status and the rows.
        media.invokePreparedListener()
        ShadowLooper.idleMainLooper()
    }

    private fun playable(vararg ids: Int): BackgroundMusicPlayerService {
        val service = Robolectric.buildService(BackgroundMusicPlayerService::class.java).create().get()
        // Hands the service's binder to every bindService for this component, so the app drives
        // this very instance and tests can read service.player.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BackgroundMusicPlayerService::class.java), service.onBind(null))
        // Every new shadow player replaces media, so after next or previous, prepared acts on the
        // player made for the new song.
        ShadowMediaPlayer.setCreateListener { _, shadow -> media = shadow }
        // Each song gets a 60000 ms duration, which leaves room for the 10000 ms forward seek, and
        // a preparation delay of -1, so Robolectric never finishes preparing on its own.
        ids.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri(it)), ShadowMediaPlayer.MediaInfo(60000, -1)) }
        return service
    }

    @Test
    fun fullUploadListsDeviceMusicUpToTheMaximumSizeAndUploadsTheChosen() {
        val (screen, list) = openMusic(R.id.source_choice_full)
        shadowOf(screen).clickMenuItem(R.id.menuid_upload)
        // The first upload click comes before anything is selected and must show no toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        // Reads each item's name out of its toString text, between name= and the next comma.
        assertEquals(listOf("a.mp3", "b.mp3"), (0 until list.count).map { list.adapter.getItem(it).toString().substringAfter("name=").substringBefore(",") })
        shadowOf(list).performItemClick(1)
        val queued = Controller.getInstance().uploadQueue.observeSize().blockingFirst()
        shadowOf(screen).clickMenuItem(R.id.menuid_upload)
        assertEquals(queued + 1, Controller.getInstance().uploadQueue.observeSize().blockingFirst())
        assertEquals("1 item is being uploaded", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectiveUploadScansFirstThenListsTheItems() {
        // The gate holds the device audio scan until it is counted down, so the screen can be
        // checked while the scan is still running.
        device.audioGate = CountDownLatch(1)
        val (screen, list) = openMusic(R.id.source_choice_selective)
        val placeholder = screen.findViewById<android.view.ViewGroup>(R.id.source_placeholder)!!
        assertTrue(placeholder.getChildAt(0) is ProgressBar)
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.source_container)!!
        // Builds the fragment's menu by hand on a RoboMenu, so select-all's visibility can be
        // checked during the scan.
        val menu = RoboMenu(screen).also { fragment.onCreateOptionsMenu(it, screen.menuInflater); fragment.onPrepareOptionsMenu(it) }
        assertTrue(menu.findItem(R.id.menuid_multiselect_selectall).isVisible)

        device.audioGate!!.countDown()
        await { list.count == 2 }
        assertEquals(View.GONE, placeholder.visibility)
        val queued = Controller.getInstance().uploadQueue.observeSize().blockingFirst()
        shadowOf(screen).clickMenuItem(R.id.menuid_multiselect_selectall)
        shadowOf(screen).clickMenuItem(R.id.menuid_upload)
        assertEquals(queued + 2, Controller.getInstance().uploadQueue.observeSize().blockingFirst())
    }

    /** The plugin's one player lives as long as the app. */
    @Test
    fun playsInTheBackgroundAndTheRowFollowsTheService() {
        val service = playable(1, 2)
        val (_, list) = openMusic(R.id.source_choice_full)
        list.row(0).findViewById<View>(R.id.source_item_play)!!.performClick()
        ShadowLooper.idleMainLooper()
        val player = music.itemPlayer
        // Status 1 goes with the preparing frame; prepared moves it to 2, which shows the playing
        // image.
        assertEquals(1, player.status)
        assertTrue(list.row(0).shown("frameLayoutForPreparing"))
        prepared()
        assertEquals(2, player.status)
        assertTrue(list.row(0).shown("imageViewForPlaying"))
        val before = service.player.currentPosition
        // A forward seek moves at least 10000 ms past the position read just before it.
        player.seek(Playback.Position.FORWARD, 0)
        ShadowLooper.idleMainLooper()
        assertTrue(service.player.currentPosition >= before + 10000)

        player.pause()
        assertEquals(3, player.status)
        // Pausing leaves the service running, because it has not stopped itself.
        assertFalse(shadowOf(service).isStoppedBySelf)
        assertTrue(list.row(0).shown("imageViewForNonPlaying"))
        player.resume()
        player.next()
        prepared()
        assertEquals(2, player.status)
        assertTrue(list.row(1).shown("imageViewForPlaying") && list.row(0).shown("imageViewForNonPlaying"))
        player.previous()
        prepared()
        assertTrue(list.row(0).shown("imageViewForPlaying"))
    }

    @Test
    fun aPausedSongResumesWhenMusicIsOpenedAgain() {
        playable(1, 2)
        val play = { list: ListView -> list.row(0).findViewById<View>(R.id.source_item_play)!!.performClick().also { ShadowLooper.idleMainLooper() } }
        val first = openMusic(R.id.source_choice_full).second
        play(first)
        prepared()
        // A second click on the row that is playing pauses it, which gives status 3.
        play(first)
        assertEquals(3, music.itemPlayer.status)
        val again = openMusic(R.id.source_choice_full).second
        assertTrue(again.row(0).shown("imageViewForNonPlaying"))
        // Play resumes straight to status 2 with no further prepared call, because the song was
        // prepared already.
        play(again)
        assertEquals(2, music.itemPlayer.status)
    }

    @Test
    fun aSongThatCannotBeOpenedIsNotPlayed() {
        playable(1)
        // Only uri(1) has media info; opening uri(2) throws the registered IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, uri(2)), IOException("unreadable"))
        val (_, list) = openMusic(R.id.source_choice_full)
        list.row(0).findViewById<View>(R.id.source_item_play)!!.performClick()
        ShadowLooper.idleMainLooper()
        prepared()
        list.row(1).findViewById<View>(R.id.source_item_play)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The failed open leaves status 0 and also stops the first song, so neither row shows
        // playing.
        assertEquals(0, music.itemPlayer.status)
        assertTrue(list.row(0).shown("imageViewForNonPlaying") && list.row(1).shown("imageViewForNonPlaying"))
    }

    @Test
    fun itemDetailsDependOnTheOrigin() {
        val localization = Controller.getInstance().localization
        val fromDropbox = ItemRecord(1, arrayOf("name", "origin"), arrayOf("a.mp3", "dropbox"))
        val fromPhone = ItemRecord(2, arrayOf("name", "origin"), arrayOf("b.mp3", "phone"))
        // The first entry's value is the origin's display name for dropbox items but the file name
        // for phone items.
        assertEquals("Dropbox", music.getEntries(fromDropbox, "", localization)[0].value)
        assertEquals("b.mp3", music.getEntries(fromPhone, "", localization)[0].value)
    }
}
