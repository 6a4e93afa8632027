/*
 * A screen that turns list taps, select all, select none, upload and back into Intent values
 * pushed to ManualBackupViewModel. It redraws from each distinct view state, showing either a
 * loading indicator, bucket names, or item names with check marks taken from the selection. The
 * view model is built from a MediaStoreProvider over the content resolver, a MediaStoreUploader
 * over the Controller's upload queue, and Analytics. An Exit effect finishes the activity, first
 * showing a counted message when anything was queued. A generic error shows a localized message.
 */
package com.gallavio.manualbackup

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.gallavio.analytics.Analytics
import com.gallavio.client.controller.Controller
import com.gallavio.manualbackup.ManualBackupViewModel.Intent
import com.gallavio.manualbackup.ManualBackupViewModel.ViewState
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R

/**
 * Manual backup: the device's buckets; in a bucket, its items to pick and upload. Back clears the
 * selection, then goes back to the buckets, then leaves.
 */
class ManualBackupActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    private val intents = PublishSubject.create<Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_backup)
        val controller = Controller.getInstance()
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.create {
            ManualBackupViewModel(MediaStoreProvider(contentResolver), MediaStoreUploader(controller.uploadQueue), Analytics)
        }).get(ManualBackupViewModel::class.java)
        val list = findViewById<ListView>(R.id.manual_backup_list)!!
        // The last drawn state, kept so a tap's position maps to the bucket or item list the row
        // was built from. Taps made while loading are ignored.
        var state: ViewState = ViewState.LoadingState
        list.setOnItemClickListener { _, _, position, _ ->
            when (val shown = state) {
                is ViewState.ShowBuckets -> intents.onNext(Intent.BucketClicked(shown.buckets[position]))
                is ViewState.ShowItems -> intents.onNext(Intent.ItemClicked(shown.items[position]))
                else -> {}
            }
        }
        findViewById<View>(R.id.manual_backup_all)!!.setOnClickListener { intents.onNext(Intent.SelectAll) }
        findViewById<View>(R.id.manual_backup_none)!!.setOnClickListener { intents.onNext(Intent.SelectNone) }
        findViewById<View>(R.id.manual_backup_upload)!!.setOnClickListener { intents.onNext(Intent.UploadClicked) }

        disposables.add(viewModel.viewState().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { next ->
            state = next
            findViewById<View>(R.id.manual_backup_loading)!!.visibility = if (next is ViewState.LoadingState) View.VISIBLE else View.GONE
            val names = when (next) {
                is ViewState.ShowBuckets -> next.buckets.map { it.name }
                is ViewState.ShowItems -> next.items.map { it.name }
                else -> emptyList()
            }
            // Multiple choice is turned on only in the item view, so bucket rows cannot be
            // checked.
            list.choiceMode = if (next is ViewState.ShowItems) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_NONE
            // A new adapter is set for every state. The multiple-choice row layout serves both
            // views, and with CHOICE_MODE_NONE its check boxes stay unchecked.
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names)
            if (next is ViewState.ShowItems) {
                // Setting an adapter clears the ListView's checked rows, and a tap toggles a row
                // in the ListView by itself. Checking rows again from the state after each redraw
                // makes the view model's selection win.
                next.items.forEachIndexed { position, item -> list.setItemChecked(position, item in next.selected) }
            }
        })
        disposables.add(viewModel.viewEffects().observeOn(AndroidSchedulers.mainThread()).subscribe { effect ->
            when (effect) {
                is ManualBackupViewModel.Effect.Exit -> {
                    // The count message appears only when at least one item was queued. finish
                    // runs either way.
                    if (effect.uploadedItemsCount > 0) controller.displayManager.showMessage(
                        controller.localization.getLanguageWithCount("manual_backup_uploading", effect.uploadedItemsCount))
                    finish()
                }
                is ManualBackupViewModel.Effect.GenericError -> controller.displayManager.showMessage(
                    controller.localization.getString("common_something_went_wrong_please_try_again"))
            }
        })
        // ScreenOpened is pushed from the block given to processIntents and starts the first load.
        viewModel.processIntents(intents) { intents.onNext(Intent.ScreenOpened) }
    }

    @Deprecated("Back goes through the view model")
    override fun onBackPressed() {
        intents.onNext(Intent.BackPressed)
    }

    override fun onDestroy() {
        // Only the subscriptions end here. The view model survives a rotation, and the next
        // onCreate subscribes to it again.
        disposables.clear()
        super.onDestroy()
    }
}
