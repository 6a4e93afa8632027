package com.gallavio.ui.blog.detailpost

import com.gallavio.media.model.Item
import io.reactivex.functions.Function

/**
 * A function to transform the result from the blog domain.
 */
internal object LoadItemsMapper : Function<List<Item>, DetailBlogPostViewModel.Result> {
    /**
     * Passes the list through unchanged; an empty list is still a success.
     */
    override fun apply(items: List<Item>) : DetailBlogPostViewModel.Result =
        DetailBlogPostViewModel.Result.LoadItemsInfoSuccess(items)
}
