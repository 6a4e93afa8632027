/*
 * Fixed settings for the editor: the save button shows both text and icon, and every instance
 * holds the same values.
 */
package com.altarel.IMP.configuration

/**
 * How the photo editor's save button looks and what it writes into a saved photo: the original
 * date is kept unless told otherwise, and the user comment names the app.
 */
class AppConfig {
    val isSaveButtonTextEnabled = true
    val isSaveButtonIconEnabled = true
    val exifUserComment = "Edited with OneCloud"

    fun shouldWriteOriginalDate() = false
}
