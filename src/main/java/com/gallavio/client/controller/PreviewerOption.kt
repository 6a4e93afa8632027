package com.gallavio.client.controller

import java.io.Serializable

/**
 * This class contains the possible options that can be set on the previewer.
 */
data class PreviewerOption(
    val showFolderOptions: Boolean = false,
    val parentFolderId: Long? = null
) : Serializable {

    /**
     * The remove-from-folder option is offered only when a parent folder id is set. Null means
     * there is no folder to remove from.
     */
    fun showRemoveFromFolderOption() = parentFolderId != null

    companion object {
        /**
         * Extra key for the intent to forward the preview option.
         */
        const val EXTRAS_NAME = "PreviewerOption"
    }
}
