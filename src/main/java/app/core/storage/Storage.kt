package app.core.storage

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * The device storage that the upload engine reads the files to send from.
 */
class Storage(private val context: Context) {

    /** The content of the file at the uri (a content: or file: uri). */
    fun open(uri: Uri): InputStream =
        context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
}
