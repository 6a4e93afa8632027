package app.editor

/** A tool of the photo editor, shown by the host over the editor. */
typealias EditOption = app.editor.core.EditorFragment
