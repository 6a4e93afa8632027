package app.editor

import android.graphics.Bitmap
import com.altarel.IMP.eventtracker.BroadcastEvent
import com.altarel.realtimes.photoutils.editor.PhotoEditorOptions

internal interface EditorHost {

	val options : PhotoEditorOptions
	val broadcastEvent : BroadcastEvent

	val bitmap : Bitmap

	val name : String
	val exif : f.l.a.a

	fun postOnUI (r : Runnable)

	/**
	 * Both parameters are non-null, so every result carries a bitmap and an exception together.
	 */
	fun onEditResult (bitmap : Bitmap, error : Exception)
	fun onEditResultCancel ()

	fun onEditOption (option : EditOption)
	fun onComplete (path : String)
}
