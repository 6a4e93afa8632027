/*
 * Sends a link as plain text through the system's app chooser.
 */
package com.gallavio.client.share.intent.impl

import android.content.Context
import android.content.Intent

/** Shares a link as text, through the system's chooser of apps. */
class ShareLinkWithChooser(private val context: Context) {

    fun share(url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        // NEW_TASK lets this start from a context that is not an activity; the null title gives
        // the chooser no title.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
