/*
 * Holds one process-wide, mutable slot for an EditorCustomAction, seen from Java as a static
 * property; null means none is set.
 */
package app.editor.util

import com.altarel.realtimes.EditorCustomAction

/** The app's own action on an edited picture, if it has one; the editor offers it when its options allow. */
object CustomActionProvider {
    @JvmStatic
    var customAction: EditorCustomAction? = null
}
