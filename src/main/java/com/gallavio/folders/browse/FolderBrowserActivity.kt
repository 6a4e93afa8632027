/*
 * A screen that wires a list, an up button and a create field to a FolderBrowserStore in MVI
 * style. Taps become Intent values pushed into a PublishSubject, the store reduces them, and each
 * distinct view state redraws the list, the path text and the loading indicator on the main
 * thread. Error effects become localized messages. A long tap skips the store and opens the link
 * permissions screen through the Controller.
 */
package com.gallavio.folders.browse

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.core.composition.CompositionRoot
import com.gallavio.android.activities.AndroidLinkPermissionsScreen
import com.gallavio.client.controller.Controller
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R

/**
 * The user's folders: a tap opens a folder, a long one its link settings, "up" goes to its parent,
 * and a new folder is made in the current one.
 */
class FolderBrowserActivity : AppCompatActivity() {

    /**
     * Holds both subscriptions so onDestroy can drop them and the store stops calling into
     * destroyed views.
     */
    private val disposables = CompositeDisposable()
    private val intents = PublishSubject.create<FolderBrowserStore.Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.folder_browser)
        val controller = Controller.getInstance()
        // ViewModelProviders keeps the store across configuration changes, so the factory block
        // runs only when this activity has no store yet.
        val store = ViewModelProviders.of(this, ViewModelFactory.create {
            FolderBrowserStore(FoldersViewRepository(
                CompositionRoot.getFolderClient()))
        }).get(FolderBrowserStore::class.java)
        val list = findViewById<ListView>(R.id.folder_entries)!!
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        // Mirrors the last drawn entries, so a tap's position maps to the FolderItem shown in that
        // row.
        var entries = emptyList<FoldersViewRepository.FolderItem>()
        list.setOnItemClickListener { _, _, position, _ ->
            val folder = entries[position]
            intents.onNext(FolderBrowserStore.Intent.OpenFolder(FolderPathEntry(folder.name, folder.folderId, folder.isShared)))
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val folder = entries[position]
            controller.displayManager.showScreen(Controller.ScreenID.LINK_PERMISSIONS_SCREEN_ID, Bundle().apply {
                // The id is sent as a string because the folder link calls take string ids.
                putString(AndroidLinkPermissionsScreen.EXTRA_FOLDER_ID, folder.folderId.toString())
                putBoolean(AndroidLinkPermissionsScreen.EXTRA_EDITING, folder.isShared)
            })
            true
        }
        findViewById<View>(R.id.folder_up)!!.setOnClickListener { intents.onNext(FolderBrowserStore.Intent.NavigateUp) }
        val name = findViewById<EditText>(R.id.folder_new_name)!!
        findViewById<View>(R.id.folder_create)!!.setOnClickListener {
            // The text is sent as typed, even when empty, and no check happens here.
            intents.onNext(FolderBrowserStore.Intent.CreateFolder(name.text.toString()))
        }

        // distinctUntilChanged skips redraws when an equal state is emitted again. entries is
        // updated before the adapter, so later taps read the new list.
        disposables.add(store.viewState().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            entries = state.entries
            adapter.clear()
            adapter.addAll(entries.map { it.name })
            findViewById<TextView>(R.id.folder_path)!!.text = state.currentPath.toString()
            findViewById<View>(R.id.folder_loading)!!.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        })
        // Effects are one-off events, handled once each and not redrawn from state.
        disposables.add(store.viewEffects().observeOn(AndroidSchedulers.mainThread()).subscribe { effect ->
            when (effect) {
                is FolderBrowserStore.Effect.Error ->
                    controller.displayManager.showMessage(controller.localization.getString(effect.message))
            }
        })
        // A PublishSubject passes on nothing sent before it has a subscriber, so the first
        // LoadRoot is pushed from the block given to processIntents rather than before the call.
        store.processIntents(intents) { intents.onNext(FolderBrowserStore.Intent.LoadRoot) }
    }

    override fun onDestroy() {
        // Only the subscriptions end here. The store outlives a rotation, and the next onCreate
        // subscribes to it again.
        disposables.clear()
        super.onDestroy()
    }
}
