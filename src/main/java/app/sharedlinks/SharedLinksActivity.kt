/*
 * Connects the shared-links list to MediaSharedLinksViewModel. List taps, long presses, the more
 * button and network changes become intents on one subject. Each view state replaces the rows, the
 * loading indicator and the offline note, and error effects show a localized message. The latest
 * state's links are kept in a local so that row positions map back to links.
 */
package app.sharedlinks

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.core.composition.CompositionRoot
import app.sharedlinks.mvi.MediaSharedLinksViewModel
import app.sharedlinks.mvi.MediaSharedLinksViewModel.Intent
import com.gallavio.client.controller.Controller
import com.gallavio.client.share.intent.impl.ShareLinkWithChooser
import com.gallavio.media.sapi.MediaSapiClient
import com.gallavio.mediasharedlinks.sapi.MediaSharedLinksClient
import com.gallavio.network.NetworkStatus.DISCONNECTED
import com.gallavio.network.NetworkStatusObserver
import com.gallavio.platform.NetworkStatus
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R

/**
 * The user's shared links: a tap shares a link, a long press deletes it, "more" loads the next
 * page. Offline, the list stays and a note says so.
 */
class SharedLinksActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    private val intents = PublishSubject.create<Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shared_links)
        val controller = Controller.getInstance()
        // Runs only when no retained view model exists, so the repository and share helper are
        // built once for the screen's lifetime.
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.create {
            val restProvider = CompositionRoot.getRestProvider()
            MediaSharedLinksViewModel(
                createRepository(MediaSharedLinksClient(restProvider), MediaSapiClient(restProvider)),
                ShareLinkWithChooser(applicationContext))
        }).get(MediaSharedLinksViewModel::class.java)
        val list = findViewById<ListView>(R.id.shared_links_list)!!
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        // Rows and links are replaced together in the state subscriber, so a row's position
        // indexes this list directly.
        var links = emptyList<com.gallavio.mediasharedlinks.model.MediaSharedLink>()
        list.setOnItemClickListener { _, _, position, _ -> intents.onNext(Intent.ShareLink(links[position])) }
        // Returning true consumes the long press, so it does not also count as a tap.
        list.setOnItemLongClickListener { _, _, position, _ -> intents.onNext(Intent.DeleteLink(links[position])); true }
        findViewById<View>(R.id.shared_links_more)!!.setOnClickListener { intents.onNext(Intent.LoadMore) }

        disposables.add(viewModel.viewState().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            links = state.mediaSharedLinks
            adapter.clear()
            adapter.addAll(links.map { it.url })
            findViewById<View>(R.id.shared_links_loading)!!.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            findViewById<View>(R.id.shared_links_offline)!!.visibility = if (state.isConnected) View.GONE else View.VISIBLE
        })
        disposables.add(viewModel.viewEffects().observeOn(AndroidSchedulers.mainThread()).subscribe { effect ->
            when (effect) {
                is MediaSharedLinksViewModel.Effect.Error ->
                    controller.displayManager.showMessage(controller.localization.getString(effect.errorCode))
            }
        })
        // skip(1) drops the first emission; the starting connectivity reaches the view model
        // through Initialize instead.
        disposables.add(NetworkStatusObserver.getInstance().asObservable().skip(1)
            .subscribe { intents.onNext(Intent.NetworkStatusChanged(it != DISCONNECTED)) })
        // Connectivity is read once, here, and Initialize is sent on every creation.
        viewModel.processIntents(intents) { intents.onNext(Intent.Initialize(NetworkStatus().isConnected())) }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
