/*
 * Drives PhotoEditorActivity through its own views. Each test writes a small JPEG and opens the
 * editor on it, through intent extras or through the home menu and a picker result. It then taps
 * tools, buttons and dialogs and checks the edited bitmap, the displayed copy, the activity result
 * and the files written. Tools are found by their label in the options strip, which lists only
 * laid-out children, so the wide screen qualifier keeps every tool on screen. EffectRegistry's
 * tools and CustomActionProvider's action are static, so tests that set them rely on forgetPlugins
 * to clear them afterwards.
 */
package app.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import app.editor.core.EffectRegistry
import app.editor.util.CustomActionProvider
import com.altarel.IMP.photoeditor.fragments.CropFragment
import com.altarel.IMP.photoeditor.fragments.PhotoViewFragment
import com.altarel.realtimes.EditorAction
import com.altarel.realtimes.EditorCustomAction
import com.altarel.realtimes.EditorType
import com.altarel.realtimes.photoutils.editor.PhotoEditorOptions
import com.gallavio.android.activities.AndroidHomeScreen
import com.gallavio.client.controller.Controller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.Date
import kotlin.math.abs

/** The photo editor as its user meets it; the screen is wide enough to show every tool. */
@Config(qualifiers = "w2000dp-h1000dp")
class PhotoEditorTest : AppTest() {

    /**
     * Assigned by open or directly by a test; reading editor before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: ActivityController<PhotoEditorActivity>
    /**
     * A getter, so it always returns the activity of the current controller, never one captured
     * earlier.
     */
    private val editor get() = screen.get()

    @After
    fun forgetPlugins() {
        // Both are static and outlive a test; without clearing, a plugin added in one test would
        // show up in the strip of later tests and change its size.
        EffectRegistry.getTools().clear()
        CustomActionProvider.customAction = null
    }

    /** A JPEG of the user's, 200x100, red rising from 60 to 180 across it, taken by "OneCam". */
    private fun picture(orientation: Int = ExifInterface.ORIENTATION_NORMAL): Uri {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // Red is 60 + x * 120 / 199 in integer math: x = 0 gives 60, x = 100 gives 120 and x = 199
        // gives 180. Green and blue stay at 100 and 140, so each tool's effect can be told per
        // channel.
        for (x in 0 until 200) for (y in 0 until 100) bitmap.setPixel(x, y, Color.rgb(60 + x * 120 / 199, 100, 140))
        val file = File(context.filesDir, "picture.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // Tags are added after compressing, since Bitmap.compress writes no EXIF; saveAttributes
        // rewrites the file in place with them.
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_MAKE, "OneCam")
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        return Uri.fromFile(file)
    }

    /** Opens the editor as the previewer does, on the picture. */
    private fun open(image: Uri = picture(), options: PhotoEditorOptions = PhotoEditorOptions()) {
        val intent = Intent(context, PhotoEditorActivity::class.java)
            .putExtra(PhotoEditorActivity.EXTRA_IMAGE, image).putExtra(PhotoEditorActivity.EXTRA_OPTIONS, options)
        // setup takes the activity through create, start, resume and visible; idle then runs what
        // it posted, such as loading the picture.
        screen = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup()
        idle()
    }

    private fun <T : View> view(id: Int): T = editor.findViewById<T>(id)!!
    /**
     * Labels of the strip's current child views, in order; a tool scrolled out of view would be
     * missing, which the wide screen prevents.
     */
    private fun strip() = view<RecyclerView>(R.id.edit_options).children.map { (it as Button).text.toString() }.toList()
    private fun click(id: Int) = view<View>(id).performClick().also { idle() }
    private fun tool(label: String) {
        // first throws NoSuchElementException when no button has that label, which fails the test.
        view<RecyclerView>(R.id.edit_options).children.first { (it as Button).text == label }.performClick()
        idle()
    }
    private fun shown() = (view<ImageView>(R.id.image_view).drawable as BitmapDrawable).bitmap

    /**
     * A tool offered through EffectRegistry. Only isSupported differs between the two made in the
     * first test, and its label is the string the strip shows as "Done".
     */
    private fun plugin(supported: Boolean) = object : EffectConfig {
        override val key = "plugin"
        override val editOption: EditOption get() = CropFragment()
        override val params = HashMap<String, Any>()
        override fun isSupported(context: Context) = supported
        override val labelRes = R.string.editor_done
        override val iconRes = R.drawable.icn_custom_action
        override fun prepare() {}
        override fun release() {}
    }

    @Test
    fun homeMenuOpensTheEditorOnAPickedPictureWithItsToolsAndButtons() {
        // Of the two plugins only the supported one is listed; it appears as "Done" right after
        // "Filters".
        EffectRegistry.getTools().addAll(listOf(plugin(true), plugin(false)))
        val home = Robolectric.buildActivity(AndroidHomeScreen::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.menu_photo_editor)
        // Robolectric does not launch the activity the menu started, so the recorded intent is
        // used to build the editor by hand.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        screen = Robolectric.buildActivity(PhotoEditorActivity::class.java, started).setup()
        // Opened without an image extra, the editor asks for one with ACTION_GET_CONTENT, and the
        // test answers with the picture's URI.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture()))
        idle()

        assertEquals(200, editor.bitmap.width)
        // Not laid out when first shown, the picture is fitted into 2048x2048, as a copy of its own.
        assertEquals(2048, shown().width)
        // Scaling 200x100 by 10.24 gives 2048x1024, which keeps the 2:1 aspect.
        assertEquals(1024, shown().height)
        assertNotSame(editor.bitmap, shown())
        assertEquals(listOf("Auto enhance", "Transform", "Filters", "Done", "Adjust", "Stickers", "Text", "Markup",
            "Vignette"), strip())
        assertEquals("Edit photo", view<android.widget.TextView>(R.id.editor_title_view).text)
        // With default PhotoEditorOptions, sharing is shown, the custom and confirm buttons are
        // hidden and the save button keeps its own label.
        assertEquals(View.VISIBLE, view<View>(R.id.share_button).visibility)
        assertEquals(View.GONE, view<View>(R.id.custom_button).visibility)
        assertEquals(View.GONE, view<View>(R.id.confirm_button).visibility)
        assertEquals("Save", view<Button>(R.id.save_photo_button).text)
    }

    @Test
    fun eachToolAppliesItsEditAndTheEditorShowsIt() {
        open()
        // Reads editor.bitmap on each call, so it sees the result of the latest tool.
        fun px(x: Int, y: Int) = editor.bitmap.getPixel(x, y)
        // Applies one tool and checks three things: the panel was titled with the tool's label,
        // the panel was replaced by the single PhotoViewFragment, and the displayed copy keeps the
        // edit's aspect within 0.02.
        fun apply(label: String, check: (Bitmap, Bitmap) -> Unit) {
            val before = editor.bitmap
            tool(label)
            assertEquals(label, view<android.widget.TextView>(R.id.tool_title).text)
            click(R.id.tool_apply)
            assertTrue(editor.supportFragmentManager.fragments.single() is PhotoViewFragment)
            check(before, editor.bitmap)
            assertEquals(editor.bitmap.width.toDouble() / editor.bitmap.height, shown().width.toDouble() / shown().height, 0.02)
        }
        // Auto enhance stretches the 60..180 red ramp, so the left edge must drop below 25 and the
        // right edge rise above 230.
        apply("Auto enhance") { _, _ -> assertTrue(Color.red(px(0, 50)) < 25 && Color.red(px(199, 50)) > 230) }
        // The filter turns the pixel grey, with all three channels equal.
        apply("Filters") { _, _ -> px(50, 50).let { assertTrue(Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it)) } }
        // Adjust scales green by about 1.2, within 2: a green of 100 is expected near 120.
        apply("Adjust") { b, _ -> assertEquals(Color.green(b.getPixel(20, 20)) * 1.2, Color.green(px(20, 20)).toDouble(), 2.0) }
        // The sticker covers the picture's centre with an opaque colour.
        apply("Stickers") { _, _ -> assertEquals(0xFFFFD600.toInt(), px(100, 50)) }
        // Text goes around apply because its text must be typed first. The first control is the
        // EditText, and some pixel in rows 35 to 59 must become pure white.
        tool("Text")
        (view<ViewGroup>(R.id.tool_controls).getChildAt(0) as EditText).setText("Hi")
        click(R.id.tool_apply)
        assertTrue((0 until 200).any { x -> (35 until 60).any { px(x, it) == Color.WHITE } })
        tool("Markup")
        val pad = view<ImageView>(R.id.tool_preview)
        // A press at 10% of the pad's width and then a move to 90% (0.1 + 0.8 * i for i = 0 and
        // 1), both a third of the way down, draw one stroke.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pad.width * (0.1f + 0.8f * i), pad.height / 3f, 0))
        }
        click(R.id.tool_apply)
        // The stroke must leave at least one pixel with red above 200 and green below 60.
        assertTrue((0 until 200).any { x -> (0 until 100).any { Color.red(px(x, it)) > 200 && Color.green(px(x, it)) < 60 } })
        // The top-left corner's red must fall by more than 40.
        apply("Vignette") { b, a -> assertTrue(Color.red(a.getPixel(0, 0)) < Color.red(b.getPixel(0, 0)) - 40) }

        tool("Transform")
        // Transform opens a sub-strip instead of a panel.
        assertEquals(listOf("Crop", "Rotate"), strip())
        // Back from the sub-strip returns to the eight top-level tools and keeps the editor open.
        editor.onBackPressed()
        idle()
        assertEquals(8, strip().size)
        assertFalse(editor.isFinishing)
        tool("Transform")
        // After the earlier edits the bitmap is still 200x100, so rotating gives 100x200. Applying
        // a sub-tool also brings back the eight top-level tools.
        apply("Rotate") { _, a -> assertEquals(100, a.width); assertEquals(200, a.height) }
        assertEquals(8, strip().size)
        tool("Transform")
        // Cropping the 100x200 bitmap yields a 100x100 square.
        apply("Crop") { _, a -> assertEquals(100, a.width); assertEquals(100, a.height) }
    }

    @Test
    fun saveWritesTheEditWithTheOriginalsExifAndEndsWithItsPath() {
        // With a rotate-90 orientation tag the editor loads the 200x100 pixels upright, which
        // makes the bitmap 100 wide.
        open(picture(ExifInterface.ORIENTATION_ROTATE_90))
        assertEquals(100, editor.bitmap.width)
        click(R.id.save_photo_button)
        // The test polls because the activity finishes only once saving is done.
        await { editor.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val path = shadowOf(editor).resultIntent.getStringExtra(PhotoEditorActivity.EXTRA_SAVED_PATH)!!
        val saved = File(path)
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.parentFile)
        // The name is the source file's "picture" followed by "_edit_" and more.
        assertTrue(saved.name.startsWith("picture_edit_"))
        val exif = ExifInterface(path)
        assertEquals("OneCam", exif.getAttribute(ExifInterface.TAG_MAKE))
        // The tags describe the saved pixels, which are already rotated to 100x200, so the
        // orientation is 1 (normal).
        assertEquals("100", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))
        assertEquals("200", exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION))
        assertEquals("Edited with OneCloud", exif.getAttribute(ExifInterface.TAG_USER_COMMENT))
        // EXIF dates put colons between year, month and day, so today's date is formatted the same
        // way to match the prefix.
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME)!!.startsWith(DateFormat.format("yyyy:MM:dd", Date()).toString()))
        // The saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path))
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareWritesTheEditAndOffersIt() {
        open()
        click(R.id.share_button)
        // The chooser appears only after the shared file is written, so the test polls for it.
        await { shadowOf(editor).peekNextStartedActivity() != null }
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent, whose stream is a content URI from a file
        // provider.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("pk.com.onecloud.cloud.files", stream.authority)
        // The URI's last segment names a non-empty file under the "realtimes" folder of the app's
        // cache.
        assertTrue(File(Controller.getInstance().appContext.cacheDir, "realtimes/" + stream.lastPathSegment).length() > 0)
        // The save button is usable again after sharing.
        assertTrue(view<View>(R.id.save_photo_button).isEnabled)
    }

    @Test
    fun customActionRunsOnTheSavedEditOnlyWhenConfirmed() {
        val ran = mutableListOf<String?>()
        // Records each path it is called with and checks the editor type and action on each call.
        CustomActionProvider.customAction = EditorCustomAction { type, action, path ->
            assertEquals(EditorType.PHOTO_EDITOR, type)
            assertEquals(EditorAction.CUSTOM_ACTION, action)
            ran.add(path)
        }
        // Turns the custom action on and sharing off, relabels the save button and fixes the
        // output name, so the saved file's path is known beforehand.
        open(options = PhotoEditorOptions(customActionEnabled = true, isSharingEnabled = false,
            saveButtonTextOverrideId = R.string.editor_done, fileName = "custom.jpg"))
        assertEquals(View.GONE, view<View>(R.id.share_button).visibility)
        assertEquals("Done", view<Button>(R.id.save_photo_button).text)
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "custom.jpg")

        click(R.id.custom_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(ran.isEmpty())
        assertFalse(saved.exists())

        click(R.id.custom_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { editor.isFinishing }
        assertEquals(listOf(saved.path), ran)
        assertTrue(saved.length() > 0)
    }

    @Test
    fun cancelEndsEditingAndLeavesTheHostsBitmap() {
        open()
        click(R.id.cancel_button)
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        val bitmap = editor.bitmap
        // Destroying the activity must not recycle the bitmap it exposed.
        screen.pause().stop().destroy()
        assertFalse(bitmap.isRecycled)
    }

    @Test
    fun aPictureThatCannotBeWrittenIsToldAndEditingGoesOn() {
        val taken = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "taken.jpg")
        // A directory at the output path makes writing the file fail.
        taken.mkdirs()
        open(options = PhotoEditorOptions(fileName = "taken.jpg"))
        click(R.id.save_photo_button)
        await { ShadowToast.getTextOfLatestToast() != null }
        // The failure is shown in a toast, the editor stays open and saving can be tried again.
        assertEquals("The photo could not be saved", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        assertTrue(view<View>(R.id.save_photo_button).isEnabled)
    }

    @Test
    fun aShareThatCannotBeWrittenOffersNothing() {
        // A plain file in place of the cache folder "realtimes" makes writing the shared file
        // fail.
        File(Controller.getInstance().appContext.cacheDir, "realtimes").apply { deleteRecursively(); writeText("not a folder") }
        open()
        click(R.id.share_button)
        await { view<View>(R.id.share_button).isEnabled }
        // No chooser was started.
        assertNull(shadowOf(editor).nextStartedActivity)
        assertFalse(editor.isFinishing)
    }

    @Test
    fun aPictureThatCannotBeReadOrIsNotPickedEndsTheEditor() {
        // A text file named .jpg cannot be decoded, so the editor reports it and finishes.
        val text = File(context.filesDir, "notes.jpg").apply { writeText("not a picture") }
        open(Uri.fromFile(text))
        assertEquals("The photo could not be opened", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)

        // Built without an image extra, the editor asks for a pick, and cancelling that pick ends
        // the editor.
        screen = Robolectric.buildActivity(PhotoEditorActivity::class.java).setup()
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(editor.isFinishing)
    }
}
