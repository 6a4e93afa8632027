package com.gallavio.mediasharedlinks.model

/** A link that shares some of the user's items: its id and address. */
data class MediaSharedLink(val linkId: Long, val url: String)
