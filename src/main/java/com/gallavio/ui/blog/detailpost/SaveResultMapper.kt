package com.gallavio.ui.blog.detailpost

import com.gallavio.blog.model.BlogPost
import io.reactivex.functions.Function

/**
 * A function to transform the result from the blog domain.
 */
internal object SaveResultMapper : Function<BlogPost, DetailBlogPostViewModel.Result> {
    /**
     * Keeps the post returned by the domain, not the one sent to save.
     */
    override fun apply(blogPost: BlogPost) : DetailBlogPostViewModel.Result =
        DetailBlogPostViewModel.Result.SaveSuccess(blogPost)
}
