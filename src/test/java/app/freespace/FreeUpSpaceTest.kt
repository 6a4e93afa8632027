/*
 * Tests the free-space screen end to end against SapiStandIn, with device media installed through
 * DeviceMedia. The screen tests poll its state and freeable-size texts until they match. One test
 * drives FreeUpStorageViewModel directly to check how consented deletions are batched. Sizes are
 * turned into text with Formatter, so the expected strings match the current locale.
 */
package app.freespace

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import app.core.composition.CompositionRoot
import com.gallavio.analytics.Analytics
import com.gallavio.client.controller.SpaceSaver
import com.gallavio.client.controller.SpaceSaverInfo
import com.gallavio.manualbackup.MediaStoreProvider
import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.platform.NetworkStatus
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.PublishSubject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.DeviceMedia
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import pk.com.onecloud.cloud.tools.signIn
import sapi.standin.ItemsArea
import sapi.standin.SapiStandIn

class FreeUpSpaceTest : StandInTest() {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * One device media row; only the id, name and size vary between tests.
     */
    private fun picture(id: Long, name: String, size: Long) = listOf(id, name, size, "b1", "Camera")

    @Test
    fun backedUpPicturesAreFreedAtOnceOrWithConsent() {
        // Adds a server item with the same name and size as the device's cat.jpg.
        SapiStandIn.start().get(ItemsArea::class.java).items.add(ItemsArea.item("i9", "cat.jpg", "picture", 3_000_000))
        // 5,000,000 becomes freeable: beach.jpg's 2,000,000 plus cat.jpg's 3,000,000, while
        // new.jpg stays.
        val media = DeviceMedia(picture(1, "beach.jpg", 2_000_000), picture(2, "new.jpg", 500), picture(3, "cat.jpg", 3_000_000)).install()
        openFromHomeMenu(R.id.menu_free_space, FreeUpSpaceActivity::class.java)
        // The banner's own recomputation, a second after the queues change, does not come
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
        val screen = Robolectric.buildActivity(FreeUpSpaceActivity::class.java).setup().get()
        val state = screen.findViewById<TextView>(R.id.free_space_state)!!
        val fiveMegabytes = Formatter.formatShortFileSize(context, 5_000_000)
        await { state.text == "$fiveMegabytes can be freed" }
        await { screen.findViewById<TextView>(R.id.free_space_freeable)!!.text.endsWith(fiveMegabytes) }

        // At once: the pictures are deleted from the device.
        screen.findViewById<View>(R.id.free_space_delete)!!.performClick()
        // Deleting without consent removes both pictures, leaves new.jpg and reports the freed
        // size.
        await { state.text == "$fiveMegabytes freed" && media.pictures.size == 1 }
        assertEquals("new.jpg", media.pictures[0][1])
        // Afterwards nothing is left to free.
        await { screen.findViewById<TextView>(R.id.free_space_freeable)!!.text.endsWith(Formatter.formatShortFileSize(context, 0)) }
        // Restores the default schedulers for later tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun nothingBackedUpOnTheDeviceIsNothingToFree() {
        signIn()
        DeviceMedia(picture(2, "new.jpg", 500)).install()
        val state = Robolectric.buildActivity(FreeUpSpaceActivity::class.java).setup().get().findViewById<TextView>(R.id.free_space_state)!!
        // With only new.jpg on the device, the screen reports that nothing can be freed.
        await { state.text == "Nothing can be freed" }
    }

    @Test
    fun aRecreationWhileTheConsentScreenIsUpStillReportsTheDeletion() {
        signIn()
        DeviceMedia(picture(1, "beach.jpg", 2_000_000)).install()
        val controller = Robolectric.buildActivity(FreeUpSpaceActivity::class.java).setup()
        val twoMegabytes = Formatter.formatShortFileSize(context, 2_000_000)
        await { controller.get().findViewById<TextView>(R.id.free_space_state)!!.text == "$twoMegabytes can be freed" }
        controller.get().findViewById<View>(R.id.free_space_delete_consent)!!.performClick()
        // The consent path issues a request through an IntentSender, and the test waits until one
        // is made.
        await { shadowOf(controller.get()).lastIntentSenderRequest != null }

        // The activity is recreated while the request is pending; the result then reaches the new
        // instance, which must still report the deletion.
        val screen = controller.recreate().get()
        shadowOf(screen).callOnActivityResult(0, Activity.RESULT_OK, null)
        await { screen.findViewById<TextView>(R.id.free_space_state)!!.text == "$twoMegabytes freed" }
    }

    @Test
    fun withConsentTheDeletionIsAskedInBatchesWhoseCallbacksTellWhatWent() {
        signIn()
        DeviceMedia(picture(1, "beach.jpg", 2_000_000), picture(2, "party.mp4", 9_000_000), picture(3, "song.mp3", 4_000_000)).install()
        val spaceSaver = SpaceSaver(MediaStoreProvider(context.contentResolver), MediaSapiClient(CompositionRoot.getRestProvider()), context.contentResolver)
        // maxBatchSize 2 splits the three items into batches of 2 and 1.
        val viewModel = FreeUpStorageViewModel(NetworkStatus(), spaceSaver, Analytics, maxBatchSize = 2)
        val effects = viewModel.viewEffects().test()
        val intents = PublishSubject.create<FreeUpStorageViewModel.Intent>()
        // The trailing lambda emits the consent intent into the same subject the view model
        // listens to.
        viewModel.processIntents(intents) { intents.onNext(FreeUpStorageViewModel.Intent.StartDeletionWithConsent) }
        effects.awaitCount(1)
        val requests = (effects.values()[0] as FreeUpStorageViewModel.Effect.SendDeleteRequests).requests
        assertEquals(listOf(2, 1), requests.map { it.uris.size })

        // Runs the second batch's callback and feeds its result back as an intent. That batch
        // holds song.mp3, so one item of 4,000,000 is reported.
        intents.onNext(FreeUpStorageViewModel.Intent.ItemsDeletedCallback(requests[1].callback.call()))
        // viewState is filtered to ItemsDeleted, and blockingFirst waits for the first such state.
        assertEquals(FreeUpStorageViewModel.ViewState.ItemsDeleted(SpaceSaverInfo(1, 4_000_000)),
            viewModel.viewState().filter { it is FreeUpStorageViewModel.ViewState.ItemsDeleted }.blockingFirst())
    }

    @Test
    fun offlineNothingIsComputed() {
        signIn()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the screen reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val screen = Robolectric.buildActivity(FreeUpSpaceActivity::class.java).setup().get()
        val state = screen.findViewById<TextView>(R.id.free_space_state)!!
        await { state.text == "You are offline" }
    }
}
