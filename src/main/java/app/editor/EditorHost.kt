package app.editor

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import com.altarel.IMP.eventtracker.EditorEventTracker
import com.altarel.realtimes.photoutils.editor.PhotoEditorOptions

internal interface EditorHost {

	val options : PhotoEditorOptions
	val eventTracker : EditorEventTracker

	val bitmap : Bitmap

	val name : String
	val exif : ExifInterface?

	fun postOnUI (r : Runnable)

	/**
	 * The error is null when the edit worked; otherwise the bitmap is the unedited one.
	 */
	fun onEditResult (bitmap : Bitmap, error : Exception?)
	fun onEditResultCancel ()

	fun onEditOption (option : EditOption)
	fun onComplete (path : String?)
}
