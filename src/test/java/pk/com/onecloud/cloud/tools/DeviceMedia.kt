/*
 * A ContentProvider registered under the MediaStore authority, so the app's media queries, deletes
 * and file reads are answered from in-memory lists. Each row is a list of values given in the
 * column order callers ask for, and is added to a MatrixCursor unchanged. Pictures answer the
 * images URI and audio answers the external files URI. delete and openFile find a picture by its
 * first value, compared with the URI's last path segment read as a number.
 */
package pk.com.onecloud.cloud.tools

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.shadows.ShadowContentResolver

/**
 * The device's media store, holding the given pictures (id, file name, size, bucket id, bucket
 * name) and no videos; deleting a picture removes it.
 */
class DeviceMedia(vararg pictures: List<Any>) : ContentProvider() {

    val pictures = pictures.toMutableList()

    /** Audio files (id, file name, size); a query of them waits for [audioGate] when it is set. */
    var audio = listOf<List<Any>>()
    var audioGate: java.util.concurrent.CountDownLatch? = null

    /**
     * attachInfo gives the provider the context openFile uses for its cache directory. Registering
     * then sends resolver calls for the authority here; the provider is returned so tests can
     * change its lists.
     */
    fun install() = apply {
        attachInfo(RuntimeEnvironment.getApplication(), ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this)
    }

    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(columns).apply {
            // Rows are added regardless of selection and order; each row must have as many values
            // as the requested columns, or addRow throws.
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) pictures.forEach { addRow(it) }
            if (uri == MediaStore.Files.getContentUri("external")) {
                // Blocks the querying thread until the latch is counted down, letting a test hold
                // an audio query in flight.
                audioGate?.await()
                // Keeps audio whose size is at most the second selection argument, so args must
                // have at least two entries; with 200 given, sizes 100 and 200 pass.
                audio.filter { (it[2] as Long) <= args!![1].toLong() }.forEach { addRow(it) }
            }
        }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        if (pictures.removeIf { (it[0] as Number).toLong() == uri.lastPathSegment!!.toLong() }) 1 else 0

    /** A delete request answers with the system's consent screen, as an activity to start for its result. */
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        putParcelable("result", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(method), PendingIntent.FLAG_IMMUTABLE))
    }

    /** A picture's content: as many bytes as its size; a deleted picture has none. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val picture = pictures.find { (it[0] as Number).toLong() == uri.lastPathSegment!!.toLong() }
            ?: throw FileNotFoundException(uri.toString())
        // Writes a zero-filled file of the picture's size into the cache directory, for example
        // 100 bytes for size 100, and opens it read-only.
        val file = File(context!!.cacheDir, picture[1] as String).apply { writeBytes(ByteArray((picture[2] as Long).toInt())) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
