/*
 * Opens items in the previewer; the Item overload only unpacks guid and media type and forwards
 * them to the abstract method.
 */
package com.gallavio.ui.common

import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.ui.Screen
import com.gallavio.media.model.Item

/**
 * Opens an item in the previewer, from the screen the user is on.
 */
interface ItemPlayer {

    fun play(itemGuid: String, mediaType: String, previewerOption: PreviewerOption, fromFragment: Screen)

    fun play(item: Item, previewerOption: PreviewerOption, fromFragment: Screen) =
        play(item.guid, item.mediaType, previewerOption, fromFragment)
}
