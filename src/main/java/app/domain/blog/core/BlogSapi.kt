/*
 * Describes the blog endpoints for Retrofit. Every request and reply body is wrapped in
 * BaseApiWrapper, and every call yields one Single, so nothing is sent until that Single is
 * subscribed.
 */
package app.domain.blog.core

import com.gallavio.blog.model.BlogPost
import com.gallavio.media.model.Item
import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The blog part of the SAPI, as a Retrofit service.
 */
interface BlogSapi {

    /** Saves the post: a post of id 0 is created and gets its id. */
    @POST("blog/posts")
    fun savePost(@Body request: BaseApiWrapper<BlogPost>): Single<BaseApiWrapper<BlogPost>>

    /** The user's posts, oldest first. */
    @GET("blog/posts")
    fun getPosts(): Single<BaseApiWrapper<List<BlogPost>>>

    /**
     * id fills the path segment; for example, 42 requests blog/posts/42/items.
     */
    @GET("blog/posts/{id}/items")
    fun getPostItems(@Path("id") id: Long): Single<BaseApiWrapper<List<Item>>>

    /**
     * Deletion is a POST with the posts in the body, not an HTTP DELETE.
     */
    @POST("blog/posts/delete")
    fun deletePosts(@Body request: BaseApiWrapper<List<BlogPost>>): Single<BaseApiWrapper<List<BlogPost>>>
}
