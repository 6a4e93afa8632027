/*
 * A single-method interface, so a Kotlin lambda can serve as the action; the saved picture's path
 * may be null.
 */
package com.altarel.realtimes

/** The app's own action on a picture saved by an editor. */
fun interface EditorCustomAction {
    fun execute(editor: EditorType, action: EditorAction, path: String?)
}
