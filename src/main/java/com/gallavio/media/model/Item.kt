package com.gallavio.media.model

/**
 * One of the user's media items on the server: its id, name, media type ("picture", "video",
 * "audio" or another) and size in bytes.
 */
data class Item(
    val guid: String,
    val name: String,
    val mediaType: String,
    val size: Long
)
