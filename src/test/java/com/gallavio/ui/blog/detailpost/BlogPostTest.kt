package com.gallavio.ui.blog.detailpost

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.gallavio.blog.model.BlogPost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import sapi.standin.BlogArea
import sapi.standin.SapiStandIn

class BlogPostTest : StandInTest() {

    @Test
    fun savesAPostThenDeletesItAndShowsAPostsItems() {
        val area = SapiStandIn.start().get(BlogArea::class.java)
        val started = openFromHomeMenu(R.id.menu_blog_post, BlogPostActivity::class.java)

        val screen = Robolectric.buildActivity(BlogPostActivity::class.java, started).setup().get()
        screen.findViewById<EditText>(R.id.blog_post_title)!!.setText("Autumn")
        screen.findViewById<View>(R.id.blog_post_save)!!.performClick()
        await { area.posts.size == 2 }
        assertEquals("Autumn", area.posts[2L]!!["title"].asString)
        screen.findViewById<View>(R.id.blog_post_delete)!!.performClick()
        await { screen.isFinishing }
        assertEquals(setOf(1L), area.posts.keys)

        val summer = Intent(RuntimeEnvironment.getApplication(), BlogPostActivity::class.java)
            .putExtra(BlogPostActivity.EXTRA_BLOG_POST, BlogPost(1, "Summer", listOf("i1", "i2")))
        val items = Robolectric.buildActivity(BlogPostActivity::class.java, summer).setup().get()
            .findViewById<ListView>(R.id.blog_post_items)!!
        await { items.count == 2 }
        assertEquals("party.mp4", items.getItemAtPosition(1))
    }
}
