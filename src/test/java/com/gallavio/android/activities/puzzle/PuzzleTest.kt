/*
 * Robolectric tests of the daily picture puzzle: fetching the picture of the day from the server,
 * cutting it into nine shuffled pieces, moving pieces by drag and drop, help, sharing, closing,
 * errors and the daily notification. Before each test the user signs in, analytics tracking is
 * turned on so events reach the log that tracked reads, and the day's picture is set to a 90 by 30
 * PNG. open waits, with the longer awaitSlowly, until the view model holds a puzzle and the grid
 * shows its nine pieces. drag and solve act on the grid and read the puzzle back after each move,
 * since piece objects are not updated in place.
 */
package com.gallavio.android.activities.puzzle

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.DragEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.TestWorkerBuilder
import app.puzzle.Puzzle
import app.puzzle.PuzzleViewModel
import com.gallavio.android.work.puzzle.PuzzleNotificationWorker
import core.client.analytics.AnalyticsManager
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import pk.com.onecloud.cloud.tools.signIn
import sapi.standin.MediaArea
import sapi.standin.PicOfTheDayArea
import sapi.standin.SapiStandIn
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class PuzzleTest : StandInTest() {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A server for each test instance.
     */
    private val server = SapiStandIn.start()
    /**
     * The area whose guid says which media item is the day's picture.
     */
    private val potd = server.get(PicOfTheDayArea::class.java)

    /** The server's picture of the day is a picture of the user's. */
    @Before
    fun pictureOfTheDay() {
        signIn()
        // With tracking on, events show in the log under the Analytics tag.
        AnalyticsManager.getInstance().tracker.setOptOut(false)
        givePicture(90, 30)
    }

    private fun givePicture(width: Int, height: Int) {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val guid = "g${width}x$height" // a guid's picture is kept once fetched: each picture its own guid
        // The media item holds the PNG bytes and becomes the day's picture.
        server.get(MediaArea::class.java).items[guid] = MediaArea.Item(guid, "picture", "sea.png", png.toByteArray())
        potd.guid = guid
    }

    /**
     * Events are found by the start of the log message, so a name also matches longer ones
     * beginning with it.
     */
    private fun tracked(event: String) = ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith(event) }

    /**
     * Defaults to the intent the home menu's puzzle item starts.
     */
    private fun open(intent: Intent = openFromHomeMenu(R.id.menu_puzzle, PuzzleActivity::class.java)): PuzzleActivity {
        val screen = Robolectric.buildActivity(PuzzleActivity::class.java, intent).setup().get()
        awaitSlowly { puzzleOf(screen) != null }
        // Nine children means the three by three grid is laid out.
        awaitSlowly { grid(screen).childCount == 9 }
        return screen
    }

    /** Like await, with time for a busy machine. */
    private fun awaitSlowly(done: () -> Boolean) {
        // Polls for up to 30 seconds, running the main looper every 10 ms so posted work goes on.
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10).also { ShadowLooper.idleMainLooper() }
        // A last check through await, once the condition holds or the time is up.
        await(done)
    }

    private fun grid(screen: PuzzleActivity) = screen.findViewById<RecyclerView>(R.id.puzzle_gridview)!!

    private fun puzzleOf(screen: PuzzleActivity): Puzzle? =
        ViewModelProvider(screen).get(PuzzleViewModel::class.java).viewState().blockingFirst().puzzle

    /** Long-presses the piece at [from] and drops it on the piece at [to]. */
    private fun drag(screen: PuzzleActivity, from: Int, to: Int) {
        val pieces = (0 until grid(screen).childCount).map { grid(screen).getChildAt(it) }
        // Pieces are matched by tag, which holds a piece's index.
        pieces.first { it.tag == from }.performLongClick()
        // DragEvent has no public constructor, so a drop event is built and filled through
        // reflection, carrying the dragged index as its local state.
        val drop = ReflectionHelpers.callConstructor(DragEvent::class.java)
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP)
        ReflectionHelpers.setField(drop, "mLocalState", from)
        val target = pieces.first { it.tag == to }
        // The target's drag listener is fetched from its listener info and called directly with
        // the drop.
        val listeners = ReflectionHelpers.getField<Any>(target, "mListenerInfo")
        ReflectionHelpers.getField<View.OnDragListener>(listeners, "mOnDragListener").onDrag(target, drop)
        // Runs what the drop posted, so the next puzzleOf sees the move.
        ShadowLooper.idleMainLooper()
    }

    private fun solve(screen: PuzzleActivity) {
        for (position in 0 until 9) {
            // Read anew each round, since each drag yields a new puzzle.
            val puzzle = puzzleOf(screen)!!
            // Worked: if the piece whose correctIndex is 4 sits at index 7, it is dragged from 7
            // onto 4; positions already placed are skipped.
            if (!puzzle.pieceAt(position).isPlaced) drag(screen, puzzle.pieces.first { it.correctIndex == position }.index, position)
        }
    }

    /**
     * Looks id up inside the bottom toolbar only.
     */
    private fun clickBottom(screen: PuzzleActivity, id: Int) =
        screen.findViewById<View>(R.id.bottomtoolbar)!!.findViewById<View>(id)!!

    @Test
    fun startCutsThePictureAtMostFourToThreeIntoShuffledPieces() {
        val puzzle = puzzleOf(open())!!
        val piece = puzzle.pieceAt(0).bitmap
        // Worked: 90 by 30 is wider than 4:3, so a 40 by 30 middle is kept; three columns and rows
        // give pieces 40 / 3 = 13 wide and 30 / 3 = 10 high.
        assertEquals(40 / 3, piece.width)
        assertEquals(10, piece.height)
        // The pieces start out of order.
        assertNotEquals((0 until 9).toList(), (0 until 9).map { puzzle.pieceAt(it).correctIndex })
        assertTrue(tracked("PUZZLE_OPENED"))
    }

    @Test
    fun aTallPictureIsCutInItsMiddleToFourToThree() {
        // Worked: 30 by 90 keeps a 30 by 40 middle, giving pieces 10 wide and 40 / 3 = 13 high.
        givePicture(30, 90)
        val piece = puzzleOf(open())!!.pieceAt(0).bitmap
        assertEquals(10, piece.width)
        assertEquals(40 / 3, piece.height)
    }

    @Test
    fun draggingSwapsAndTheLastRightPieceSolvesIt() {
        val screen = open()
        val before = puzzleOf(screen)!!
        val moved = before.pieceAt(0)
        drag(screen, 0, 1)
        // The dropped-on place now holds the piece that was at 0.
        assertEquals(moved.correctIndex, puzzleOf(screen)!!.pieceAt(1).correctIndex)
        assertEquals("the shown puzzle is a copy", 0, moved.index)

        solve(screen)
        assertTrue(puzzleOf(screen)!!.isSolved)
        // Solving enables sharing and turns help off.
        assertTrue(clickBottom(screen, R.id.menuid_puzzle_share).isEnabled)
        assertFalse(shadowOf(screen).optionsMenu.findItem(R.id.menuid_puzzle_help).isEnabled)
        assertTrue(tracked("PUZZLE_COMPLETED"))
        // The celebration is running within 1.5 seconds of solving.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertTrue(screen.findViewById<KonfettiView>(R.id.puzzle_celebrating)!!.isActive())
    }

    @Test
    fun helpPlacesOneMisplacedPieceForGood() {
        val screen = open()
        // Pieces already in place before help.
        val placed = puzzleOf(screen)!!.pieces.count { it.isPlaced }
        shadowOf(screen).clickMenuItem(R.id.menuid_puzzle_help)
        ShadowLooper.idleMainLooper()
        val puzzle = puzzleOf(screen)!!
        assertTrue(puzzle.pieces.count { it.isPlaced } > placed)
        // The helped piece is placed and can no longer be moved.
        assertTrue(puzzle.pieces.single { !it.movable }.isPlaced)
        // Help can be used once.
        assertFalse(shadowOf(screen).optionsMenu.findItem(R.id.menuid_puzzle_help).isEnabled)
    }

    @Test
    fun oneMoreMakesANewShuffledPuzzle() {
        val screen = open()
        val first = puzzleOf(screen)
        clickBottom(screen, R.id.menuid_puzzle_one_more).performClick()
        // A puzzle object different from the first.
        awaitSlowly { puzzleOf(screen).let { it != null && it !== first } }
        assertTrue(tracked("PUZZLE_ONE_MORE"))
    }

    @Test
    fun theSolvedPictureIsSharedAsAFile() {
        val screen = open()
        solve(screen)
        clickBottom(screen, R.id.menuid_puzzle_share).performClick()
        ShadowLooper.idleMainLooper()
        val share = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/jpeg", share.type)
        // The solved picture is sent as a JPEG stream whose URI ends in puzzle/puzzle.jpg.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("/puzzle/puzzle.jpg"))
        assertTrue(tracked("PUZZLE_SHARED"))
    }

    @Test
    fun closingAsksFirst() {
        val screen = open()
        screen.onBackPressed()
        ShadowLooper.idleMainLooper()
        // The positive answer keeps the puzzle open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(screen.isFinishing)

        screen.onBackPressed()
        ShadowLooper.idleMainLooper()
        // The negative answer closes it and records the exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
        assertTrue(tracked("PUZZLE_EXIT"))
    }

    @Test
    fun withNoPictureOrNoImageTheErrorIsShownAndReportedAndOneMoreStillWorks() {
        // No picture of the day on the server.
        potd.guid = null
        signIn()
        // Opened without the home menu's intent.
        val screen = Robolectric.buildActivity(PuzzleActivity::class.java).setup().get()
        val error = context.getString(R.string.common_something_went_wrong_please_try_again)
        awaitSlowly { ShadowToast.getTextOfLatestToast() == error }
        // The failure is also logged under the Crashlytics tag.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isNotEmpty())

        potd.guid = "g60x45" // the picture of the day is not an image, until the server fixes it below
        // Two bytes that are no image, under that guid.
        server.get(MediaArea::class.java).items["g60x45"] = MediaArea.Item("g60x45", "picture", "sea.png", "no".toByteArray())
        // Cleared so the next wait needs a new toast, not the one above.
        ShadowToast.reset()
        clickBottom(screen, R.id.menuid_puzzle_one_more).performClick()
        awaitSlowly { ShadowToast.getTextOfLatestToast() == error }
        // Replaces the bad bytes with a 60 by 45 PNG under the same guid.
        givePicture(60, 45)
        clickBottom(screen, R.id.menuid_puzzle_one_more).performClick()
        awaitSlowly { puzzleOf(screen) != null }
        // The spinner is hidden once a puzzle shows.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.puzzle_spinner)!!.visibility)
    }

    @Test
    fun theDailyNotificationOpensThePuzzleAndTracksTheClick() {
        val worker = TestWorkerBuilder.from(context, PuzzleNotificationWorker::class.java, Executors.newSingleThreadExecutor()).build()
        // Runs the worker once, which posts the daily notification.
        worker.doWork()
        val notification: Notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(6281)
        assertTrue(tracked("NOTIFICATION_PUZZLE_SHOW"))
        // The notification's tap intent, read from its pending intent.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(PuzzleActivity::class.java.name, tap.component!!.className)
        open(tap)
        // Opening the puzzle from that intent records the click.
        assertTrue(tracked("NOTIFICATION_PUZZLE_CLICK"))
    }
}
