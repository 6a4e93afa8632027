/*
 * Wraps a content URI in an ACTION_SEND share intent, delivered as a Single of an Optional
 * ShareIntent; each read of intent builds a fresh one, and create just calls the constructor.
 */
package com.gallavio.client.share.intent.impl

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.gallavio.functional.Optional
import io.reactivex.Single
import shared.core.platform.sharing.intent.ShareIntent

class ShareIntentProvider(private val uri: Uri, private val context: Context) : ShareIntentSource {

    // Built anew on every access so the MIME type reflects the current content.
    override val intent: Single<Optional<ShareIntent>>
        get() {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            // ContentResolver.getType returns null when the type is unknown, so the intent can go
            // out with no MIME type.
            shareIntent.type = context.contentResolver.getType(uri)

            return Single.just(Optional.of(ShareIntent(shareIntent)))
        }

    companion object {
        fun create(uri: Uri, context: Context): ShareIntentProvider {
            return ShareIntentProvider(uri, context)
        }
    }
}
