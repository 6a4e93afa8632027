/*
 * Edits one blog post through an MVI view model. Button clicks push Save and Delete intents into a
 * subject; the view model answers with states that update the progress, the current post and the
 * item list, and with a close effect. The post shown lives in a local var: the clicks read it, and
 * the states and the latest-post load replace it.
 */
package com.gallavio.ui.blog.detailpost

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.core.composition.CompositionRoot
import app.domain.blog.core.BlogDomain
import app.domain.blog.core.BlogSapi
import com.gallavio.blog.model.BlogPost
import com.gallavio.client.controller.Controller
import com.gallavio.ui.blog.detailpost.DetailBlogPostViewModel.Intent
import com.gallavio.util.RxUtils
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R

/**
 * A blog post: its title, saved with "save", and its items; "delete" deletes it and closes the
 * screen. Opened with no post in [EXTRA_BLOG_POST], it shows the user's latest post, or writes a new
 * one when there is none.
 */
class BlogPostActivity : AppCompatActivity() {

    /**
     * Cleared in onDestroy, which ends both view model subscriptions and the post load.
     */
    private val disposables = CompositeDisposable()
    /**
     * The one stream of user and load intents handed to the view model.
     */
    private val intents = PublishSubject.create<Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blog_post)
        val controller = Controller.getInstance()
        val blogDomain = BlogDomain(CompositionRoot.getRestProvider().createAuthenticatedService(BlogSapi::class.java))
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.create { DetailBlogPostViewModel(blogDomain) }).get(DetailBlogPostViewModel::class.java)
        // A new post gets id 0, which later decides whether its items are loaded.
        var post = intent.getSerializableExtra(EXTRA_BLOG_POST) as BlogPost? ?: BlogPost(0, "", emptyList())
        val title = findViewById<EditText>(R.id.blog_post_title)!!
        title.setText(post.title)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        findViewById<ListView>(R.id.blog_post_items)!!.adapter = adapter
        findViewById<View>(R.id.blog_post_save)!!.setOnClickListener {
            // Reads post at click time, so whichever post a state or the load put there is saved,
            // with the typed title.
            intents.onNext(Intent.Save(post.copy(title = title.text.toString())))
        }
        findViewById<View>(R.id.blog_post_delete)!!.setOnClickListener { intents.onNext(Intent.Delete(post)) }

        disposables.add(viewModel.viewState().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            findViewById<View>(R.id.blog_post_saving)!!.visibility = if (state.saveInProgress) View.VISIBLE else View.GONE
            // Keeps the post the buttons act on in step with the view model.
            state.currentBlogPost?.let { post = it }
            state.postItems?.let { items ->
                adapter.clear()
                adapter.addAll(items.map { it.name })
            }
            // distinctUntilChanged above keeps an unchanged error state from showing the message
            // twice in a row.
            state.error?.let {
                controller.displayManager.showMessage(controller.localization.getString("common_something_went_wrong_please_try_again"))
            }
        })
        disposables.add(viewModel.viewEffects().observeOn(AndroidSchedulers.mainThread()).subscribe { effect ->
            when (effect) {
                DetailBlogPostViewModel.ViewEffect.CloseScreen -> finish()
            }
        })
        // Loads items only for a post whose id is not 0, such as one passed in the extra.
        viewModel.processIntents(intents) { if (post.id != 0L) intents.onNext(Intent.LoadItemsInfo(post)) }
        if (!intent.hasExtra(EXTRA_BLOG_POST)) {
            // Without an extra, the last post of the list replaces the empty one and its items
            // load; an empty list keeps the new post.
            disposables.add(blogDomain.getBlogPosts().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ posts ->
                posts.lastOrNull()?.let { latest ->
                    post = latest
                    title.setText(latest.title)
                    intents.onNext(Intent.LoadItemsInfo(latest))
                }
            }, RxUtils.LOG_ERROR))
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BLOG_POST = "blog_post"
    }
}
