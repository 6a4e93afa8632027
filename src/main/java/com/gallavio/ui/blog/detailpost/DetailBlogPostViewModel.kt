/*
 * Drives the blog post detail screen by turning save, load-items and delete intents into matching
 * actions, running each action against BlogDomain on the io scheduler, and folding the results
 * into a ViewState. Each action has a success and a failure result. A successful delete leaves the
 * state unchanged and yields a CloseScreen effect. Small mapper objects turn domain output into
 * results.
 */
package com.gallavio.ui.blog.detailpost

import app.domain.blog.core.BlogDomain
import com.gallavio.blog.model.BlogPost
import com.gallavio.media.model.Item
import com.gallavio.util.mvi.MviViewModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * View model of the blog post detail screen.
 */
class DetailBlogPostViewModel(private val blogDomain: BlogDomain) :
    MviViewModel<
        DetailBlogPostViewModel.Intent,
        DetailBlogPostViewModel.ViewState,
        DetailBlogPostViewModel.Action,
        DetailBlogPostViewModel.Result,
        DetailBlogPostViewModel.ViewEffect
        >() {

    sealed class Intent {
        data class Save(val blogPost: BlogPost) : Intent()
        data class LoadItemsInfo(val blogPost: BlogPost) : Intent()
        data class Delete(val blogPost: BlogPost) : Intent()
    }

    // Every field defaults to null or false, so ViewState() is both the initial state and the base
    // that reduce builds on.
    data class ViewState(
        val currentBlogPost: BlogPost? = null,
        val saveInProgress: Boolean = false,
        val error: Throwable? = null,
        val postItems: List<Item>? = null
    )

    sealed class Action {
        data class Save(val blogPost: BlogPost) : Action()
        data class LoadItemsInfo(val blogPost: BlogPost) : Action()
        data class Delete(val blogPost: BlogPost) : Action()
    }

    // Outcomes of actions; SaveInProgress and DeleteSuccess carry no data, and GenericError covers
    // throwables passed to errorToResult.
    sealed class Result {
        object SaveInProgress : Result()
        data class SaveSuccess(val blogPost: BlogPost) : Result()
        data class SaveFailure(val throwable: Throwable) : Result()
        data class LoadItemsInfoSuccess(val items: List<Item>) : Result()
        data class LoadItemsInfoFailure(val throwable: Throwable) : Result()
        object DeleteSuccess : Result()
        data class DeleteFailure(val throwable: Throwable) : Result()
        data class GenericError(val throwable: Throwable) : Result()

    }

    sealed class ViewEffect {
        object CloseScreen : ViewEffect()
    }

    override fun initialViewState() = ViewState()

    // Maps each intent one-to-one to the action of the same name with the same post; the current
    // state is not consulted.
    override fun intentToAction(intent: Intent, currentViewState: ViewState): Observable<Action> =
        when (intent) {
            is Intent.Save -> Observable.just(Action.Save(intent.blogPost))
            is Intent.LoadItemsInfo -> Observable.just(
                Action.LoadItemsInfo(
                    intent.blogPost
                )
            )
            is Intent.Delete -> Observable.just(Action.Delete(intent.blogPost))
        }

    // Picks the domain call for the action; each returned stream runs its domain call on the io
    // scheduler.
    override fun executeAction(action: Action): Observable<Result> {
        return when (action) {
            is Action.Save -> savePost(action.blogPost)
            is Action.LoadItemsInfo -> loadItemsInfo(action.blogPost)
            is Action.Delete -> deletePost(action.blogPost)
        }
    }

    // Each result except DeleteSuccess builds a fresh ViewState from defaults, so earlier fields
    // are dropped; for example, after LoadItemsInfoSuccess, currentBlogPost is null and
    // saveInProgress is false.
    override fun reduce(result: Result, currentViewState: ViewState): ViewState = when (result) {
        is Result.SaveInProgress -> ViewState(saveInProgress = true)
        is Result.SaveSuccess -> ViewState(currentBlogPost = result.blogPost)
        is Result.SaveFailure -> ViewState(error = result.throwable)
        is Result.LoadItemsInfoSuccess -> ViewState(postItems = result.items)
        is Result.LoadItemsInfoFailure -> ViewState(error = result.throwable)
        is Result.DeleteSuccess -> currentViewState // no state change
        is Result.DeleteFailure -> ViewState(error = result.throwable)
        is Result.GenericError -> ViewState(error = result.throwable)
    }

    // Only DeleteSuccess produces an effect, closing the screen; all other results return null.
    override fun resultToEffect(result: Result): ViewEffect? = when (result) {
        is Result.DeleteSuccess -> ViewEffect.CloseScreen
        else -> null
    }

    // Wraps any throwable in GenericError, which reduce turns into a state holding just that
    // error.
    override fun errorToResult(throwable: Throwable): Result = Result.GenericError(throwable)

    // Every action has its own failure result.
    override fun errorResultFor(action: Action, throwable: Throwable): Result =
        when (action) {
            is Action.Save -> Result.SaveFailure(throwable)
            is Action.LoadItemsInfo -> Result.LoadItemsInfoFailure(throwable)
            is Action.Delete -> Result.DeleteFailure(throwable)
        }

    // SaveInProgress is emitted first and is not delayed by the io scheduler. A failed save maps
    // to SaveFailure through errorResultFor.
    private fun savePost(blogPost: BlogPost): Observable<Result> =
        blogDomain.saveBlogPost(blogPost)
            .map(SaveResultMapper)
            .subscribeOn(Schedulers.io())
            .startWith(Result.SaveInProgress)

    // Fetches the items by post id and wraps the list in LoadItemsInfoSuccess; unlike save, no
    // in-progress result comes first.
    private fun loadItemsInfo(blogPost: BlogPost): Observable<Result> =
        blogDomain.getBlogPostItems(blogPost.id)
            .map(LoadItemsMapper)
            .subscribeOn(Schedulers.io())

    // Deletes the post as a one-element list; DeleteResultMapper ignores the returned list and
    // emits DeleteSuccess, which leads to CloseScreen.
    private fun deletePost(blogPost: BlogPost): Observable<Result> =
        blogDomain.deleteBlogPosts(listOf(blogPost))
            .map(DeleteResultMapper)
            .subscribeOn(Schedulers.io())
}
