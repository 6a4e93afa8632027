/*
 * Connects the free-up-space screen to FreeUpStorageViewModel in a loop: intents go in, states and
 * effects come out. Button taps and the system's delete results become intents on one subject.
 * Each view state becomes a status text, and the SendDeleteRequests effect launches one system
 * delete request per batch. A separate stream shows the freeable size and is computed again after
 * each deletion. All subscriptions share one CompositeDisposable, which onDestroy clears.
 */
package app.freespace

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.core.composition.CompositionRoot
import app.freespace.FreeUpStorageViewModel.ViewState
import com.gallavio.analytics.Analytics
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.PendingTransfer
import com.gallavio.client.controller.SpaceSaver
import com.gallavio.client.controller.SpaceSaverController
import com.gallavio.manualbackup.MediaStoreProvider
import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.platform.NetworkStatus
import com.gallavio.transfer.PendingInfo
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R

/**
 * Free up space: how much space the backed-up pictures and videos take on the device, and their
 * deletion, at once or with the user's consent asked by the system a batch at a time.
 */
class FreeUpSpaceActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    /**
     * Every user action and system result reaches the view model through this subject, which
     * processIntents receives once.
     */
    private val intents = PublishSubject.create<FreeUpStorageViewModel.Intent>()
    /**
     * Assigned in onCreate; onActivityResult reads the requests that the effect handler stores on
     * it.
     */
    private lateinit var viewModel: FreeUpStorageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_up_space)
        val controller = Controller.getInstance()
        val spaceSaver = SpaceSaver(MediaStoreProvider(contentResolver), MediaSapiClient(CompositionRoot.getRestProvider()), contentResolver)
        // The view model is retained across recreations, so this factory runs only when none
        // exists yet. The view model then keeps the SpaceSaver of its first creation, while the
        // freeable stream below uses the one built here.
        viewModel = ViewModelProviders.of(this, ViewModelFactory.create {
            FreeUpStorageViewModel(NetworkStatus(), spaceSaver, Analytics)
        }).get(FreeUpStorageViewModel::class.java)
        findViewById<View>(R.id.free_space_delete)!!.setOnClickListener { intents.onNext(FreeUpStorageViewModel.Intent.StartDeletion) }
        findViewById<View>(R.id.free_space_delete_consent)!!.setOnClickListener {
            // below 30 there is no consent to ask: the items are deleted at once
            intents.onNext(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) FreeUpStorageViewModel.Intent.StartDeletionWithConsent
                else FreeUpStorageViewModel.Intent.StartDeletion)
        }
        findViewById<View>(R.id.free_space_cancel)!!.setOnClickListener { intents.onNext(FreeUpStorageViewModel.Intent.CancelDeletion) }

        val status = findViewById<TextView>(R.id.free_space_state)!!
        val localization = controller.localization
        // distinctUntilChanged drops states equal to the previous one, and updates run on the main
        // thread because they touch views. States not listed below clear the text.
        disposables.add(viewModel.viewState().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            status.text = when (state) {
                is ViewState.SpaceComputed -> localization.getLanguageWithParam("free_space_computed", size(state.info.space()))
                is ViewState.ItemsDeleted -> if (state.info.space() > 0) localization.getLanguageWithParam("free_space_deleted", size(state.info.space()))
                    else localization.getString("free_space_nothing")
                is ViewState.GenericError -> localization.getString("common_something_went_wrong_please_try_again")
                ViewState.NoConnection -> localization.getString("free_space_no_connection")
                ViewState.ComputingSpace, ViewState.Deleting -> localization.getString("free_space_working")
                ViewState.DeletionCancelled, ViewState.ItemsNotDeleted -> localization.getString("free_space_not_deleted")
                else -> ""
            }
        })
        // Effects are not deduplicated: each emission launches its requests again.
        disposables.add(viewModel.viewEffects().observeOn(AndroidSchedulers.mainThread()).subscribe { effect ->
            if (effect is FreeUpStorageViewModel.Effect.SendDeleteRequests) {
                // Kept on the view model rather than in the activity, so the list survives a
                // recreation while the system's dialog is open.
                viewModel.requests = effect.requests
                // Each batch's index becomes its request code (0, 1, 2, …), which is how
                // onActivityResult finds the batch again. MediaStore.createDeleteRequest exists
                // only from Build.VERSION_CODES.R on.
                effect.requests.forEachIndexed { index, request ->
                    startIntentSenderForResult(MediaStore.createDeleteRequest(contentResolver, request.uris).intentSender,
                        index, null, 0, 0, 0)
                }
            }
        })
        // The freeable size has its own stream, and startWith(Unit) runs the first computation at
        // once, before any deletion.
        val freeable = findViewById<TextView>(R.id.free_space_freeable)!!
        // Computed again once a deletion is done
        disposables.add(viewModel.viewState().filter { it is ViewState.ItemsDeleted }.map { Unit }.startWith(Unit)
            .switchMap { SpaceSaverStateProvider(SpaceSaverController(spaceSaver),
                controller.uploadQueue.observeSize().map { PendingInfo<PendingTransfer>(it) },
                controller.downloadQueue.observeSize().map { PendingInfo<PendingTransfer>(it) })
                .observeState() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ freeable.text = localization.getLanguageWithParam("free_space_freeable", size(it.space())) },
                { freeable.text = localization.getString("common_something_went_wrong_please_try_again") }))
        // Initialize is sent only on a fresh start. After a recreation the retained view model
        // already holds its state.
        viewModel.processIntents(intents) { if (savedInstanceState == null) intents.onNext(FreeUpStorageViewModel.Intent.Initialize) }
    }

    /**
     * Rounds a byte count to a short size string for the current locale.
     */
    private fun size(bytes: Long) = Formatter.formatShortFileSize(this, bytes)

    /** The system's answer to a batch's delete request: the batch is gone, or nothing was deleted. */
    @Deprecated("Answers startIntentSenderForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is the batch index set in the effect handler. The batch's callback is called
        // only when the user accepted, and its result travels in ItemsDeletedCallback.
        intents.onNext(if (resultCode == RESULT_OK) FreeUpStorageViewModel.Intent.ItemsDeletedCallback(viewModel.requests[requestCode].callback.call())
            else FreeUpStorageViewModel.Intent.ItemsNotDeleted)
    }

    override fun onDestroy() {
        // Disposing every subscription keeps later states and effects away from the destroyed
        // views.
        disposables.clear()
        super.onDestroy()
    }
}
