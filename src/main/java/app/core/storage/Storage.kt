package app.core.storage

import android.content.Context

/**
 * The device storage that the upload engine reads the files to send from.
 */
class Storage(private val context: Context)
