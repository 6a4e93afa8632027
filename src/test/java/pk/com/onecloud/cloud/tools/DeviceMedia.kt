package pk.com.onecloud.cloud.tools

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.shadows.ShadowContentResolver

/**
 * The device's media store, holding the given pictures (id, file name, size, bucket id, bucket
 * name) and no videos; deleting a picture removes it.
 */
class DeviceMedia(vararg pictures: List<Any>) : ContentProvider() {

    val pictures = pictures.toMutableList()

    fun install() = apply { ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this) }

    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(columns).apply {
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) pictures.forEach { addRow(it) }
        }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        if (pictures.removeIf { (it[0] as Number).toLong() == uri.lastPathSegment!!.toLong() }) 1 else 0

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
