package com.gallavio.ui.blog.detailpost

import com.gallavio.blog.model.BlogPost
import io.reactivex.functions.Function

/**
 * A function to transform the result from the blog domain.
 */
internal object DeleteResultMapper : Function<List<BlogPost>, DetailBlogPostViewModel.Result> {
    /**
     * The deleted posts are ignored; any emitted list counts as a successful delete.
     */
    override fun apply(blogPosts: List<BlogPost>) : DetailBlogPostViewModel.Result =
        DetailBlogPostViewModel.Result.DeleteSuccess
}
