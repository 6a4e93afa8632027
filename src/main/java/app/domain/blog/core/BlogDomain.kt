/*
 * Wraps each BlogSapi call the same way: the reply's BaseApiWrapper is unwrapped through
 * verifiedData, and the Single becomes an Observable of one value.
 */
package app.domain.blog.core

import com.gallavio.blog.model.BlogPost
import com.gallavio.media.model.Item
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.util.verifiedData
import io.reactivex.Observable

/**
 * The user's blog posts on the server. A refused request fails with SAPIException.
 */
class BlogDomain(private val sapi: BlogSapi) {

    /**
     * The post goes out wrapped in BaseApiWrapper; what is emitted is the server's copy, which
     * carries the id a new post was given.
     */
    fun saveBlogPost(blogPost: BlogPost): Observable<BlogPost> =
        sapi.savePost(BaseApiWrapper(blogPost)).map { it.verifiedData() }.toObservable()

    /** The user's posts, oldest first. */
    fun getBlogPosts(): Observable<List<BlogPost>> =
        sapi.getPosts().map { it.verifiedData() }.toObservable()

    /**
     * The items of the post with this id.
     */
    fun getBlogPostItems(id: Long): Observable<List<Item>> =
        sapi.getPostItems(id).map { it.verifiedData() }.toObservable()

    /** The posts deleted. */
    fun deleteBlogPosts(blogPosts: List<BlogPost>): Observable<List<BlogPost>> =
        sapi.deletePosts(BaseApiWrapper(blogPosts)).map { it.verifiedData() }.toObservable()
}
