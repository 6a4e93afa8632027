package com.altarel.realtimes.photoutils.editor

import java.io.Serializable

/**
 * How the photo editor is offered by whoever opens it: the toast after saving, the save button's
 * label (a string resource, 0 for the default one), the custom action and sharing buttons, and a
 * fixed file name for the saved picture (null: a new name per save).
 */
data class PhotoEditorOptions(
    @get:JvmName("shouldShowToastAfterSave") val showToastAfterSave: Boolean = true,
    val saveButtonTextOverrideId: Int = 0,
    val customActionEnabled: Boolean = false,
    val isSharingEnabled: Boolean = true,
    val fileName: String? = null,
) : Serializable
