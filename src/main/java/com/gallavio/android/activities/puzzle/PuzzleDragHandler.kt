/*
 * Wires long-press drag and drop between piece views whose tags hold Int positions. A long press
 * starts a drag whose local state is the dragged view's tag. A drop on another view set up here
 * passes that tag and the target's tag to the listener.
 */
package com.gallavio.android.activities.puzzle

import android.content.ClipData
import android.os.Build
import android.view.DragEvent
import android.view.View

/** Lets a piece's view be dragged onto another; the drop tells the two positions (view tags). */
class PuzzleDragHandler(private val listener: Listener) {

    interface Listener {
        fun onPieceMoved(fromPosition: Int, toPosition: Int)
    }

    fun enableDragAndDrop(view: View) {
        view.setOnLongClickListener {
            // startDragAndDrop exists from API 24 on; older devices use the deprecated startDrag
            // with the same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                it.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(it), it.tag, 0)
            } else {
                @Suppress("DEPRECATION")
                it.startDrag(ClipData.newPlainText("", ""), View.DragShadowBuilder(it), it.tag, 0)
            }
        }
        view.setOnDragListener { target, event ->
            if (event.action == DragEvent.ACTION_DROP) {
                // Tags that aren't Int make these casts throw.
                listener.onPieceMoved(event.localState as Int, target.tag as Int)
            }
            // Returning true for every event, the start included, keeps the view getting the drag
            // up to the drop.
            true
        }
    }

    fun disableDragAndDrop(view: View) {
        view.setOnLongClickListener(null)
        view.setOnDragListener(null)
    }
}
