/*
 * Tests the blog post screen against the server's BlogArea. The screen opens the latest post with
 * its items, and deleting it removes it from the server and closes the screen. A second screen
 * then saves a new post with the title typed into it.
 */
package com.gallavio.ui.blog.detailpost

import android.view.View
import android.widget.EditText
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import pk.com.onecloud.cloud.R
import pk.com.onecloud.cloud.tools.StandInTest
import pk.com.onecloud.cloud.tools.await
import pk.com.onecloud.cloud.tools.openFromHomeMenu
import sapi.standin.BlogArea
import sapi.standin.SapiStandIn

class BlogPostTest : StandInTest() {

    @Test
    fun opensTheLatestPostWithItsItemsThenDeletesItAndWritesANewOne() {
        val area = SapiStandIn.start().get(BlogArea::class.java)
        // The intent returned by openFromHomeMenu is the one the activity is built with.
        val summer = Robolectric.buildActivity(BlogPostActivity::class.java,
            openFromHomeMenu(R.id.menu_blog_post, BlogPostActivity::class.java)).setup().get()
        val items = summer.findViewById<ListView>(R.id.blog_post_items)!!
        await { items.count == 2 }
        assertEquals("Summer", summer.findViewById<EditText>(R.id.blog_post_title)!!.text.toString())
        assertEquals("party.mp4", items.getItemAtPosition(1))
        summer.findViewById<View>(R.id.blog_post_delete)!!.performClick()
        await { summer.isFinishing }
        assertTrue(area.posts.isEmpty())

        val screen = Robolectric.buildActivity(BlogPostActivity::class.java,
            openFromHomeMenu(R.id.menu_blog_post, BlogPostActivity::class.java)).setup().get()
        screen.findViewById<EditText>(R.id.blog_post_title)!!.setText("Autumn")
        screen.findViewById<View>(R.id.blog_post_save)!!.performClick()
        await { area.posts.size == 1 }
        // The saved post is read from the server's map under id 2, its title taken as a string
        // value.
        assertEquals("Autumn", area.posts[2L]!!["title"].asString)
    }
}
