/*
 * Gives the share intent as a Single of Optional, so having no intent is an empty value.
 */
package com.gallavio.client.share.intent.impl

import com.gallavio.functional.Optional
import io.reactivex.Single
import shared.core.platform.sharing.intent.ShareIntent

/**
 * Gives the intent that shares some content, when there is one.
 */
interface ShareIntentSource {
    val intent: Single<Optional<ShareIntent>>
}
