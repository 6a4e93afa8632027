/*
 * Builds a new ShareLinkWithChooser from the given context on every call and hands it the link
 * string.
 */
package com.gallavio.folders.sharing

import android.content.Context
import com.gallavio.client.share.intent.impl.ShareLinkWithChooser

/** Hands a folder's link to the app the user picks; without a context nothing is shared. */
class LinkSharer {
    fun share(context: Context?, link: String) {
        context?.let { ShareLinkWithChooser(it).share(link) }
    }
}
