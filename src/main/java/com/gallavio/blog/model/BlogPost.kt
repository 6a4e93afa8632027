package com.gallavio.blog.model

import java.io.Serializable

/** A post of the user's blog: its id (0 until first saved), title and the guids of its items. */
data class BlogPost(val id: Long, val title: String, val guids: List<String>) : Serializable
