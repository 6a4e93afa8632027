/*
 * Opens a locally stored item in the previewer from its guid and media type string. The type
 * string is mapped to a numeric media type id, which selects the plugin, resolves the item id and
 * picks the query result source. Pictures and videos get a full-source provider ordered by
 * modification date, and every other type gets a single-item provider. Any exception along the way
 * is logged and shown to the user as a localized message.
 */
package app.localplayer

import com.gallavio.android.controller.AndroidFullSourceQueryResultProvider
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.PreviewerOpener
import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.controller.QueryResultHolder
import com.gallavio.client.controller.SingleItemQueryResultProvider
import com.gallavio.client.controller.ThumbnailsGridViewController
import com.gallavio.client.source.QueryFilter
import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.ui.Screen
import com.gallavio.media.model.Item
import com.gallavio.ui.common.ItemPlayer
import com.gallavio.util.Logger

class LocalItemPlayer : ItemPlayer {
    override fun play(
        itemGuid: String,
        mediaType: String,
        previewerOption: PreviewerOption,
        fromFragment: Screen
    ) {
        // Catching here covers every step of lookup and opening, so a failure shows a message
        // instead of reaching the caller.
        try {
            playLocalItem(mediaType, itemGuid, previewerOption, fromFragment)
        } catch (e: Exception) {
            showPlaybackError(e)
        }
    }

    private fun playLocalItem(
        mediaType: String,
        itemGuid: String,
        previewerOption: PreviewerOption,
        fromFragment: Screen
    ) {
        val mediaTypeId = mediaType.toMediaTypeId()
        val plugin = Controller.getInstance().getPluginRegistry().getPlugin(mediaTypeId)
        val itemId = MediaItemFactory.getItemIdFromGuid(itemGuid, plugin.getMetadataTable())
        // Only 2048 (picture or video) takes this branch: "audio" gives 512 and any unknown string
        // gives 256, and both open just the single item.
        val resultsHolder: QueryResultHolder = if (mediaTypeId != 256 && mediaTypeId != 512) {
            val order = ThumbnailsGridViewController.ViewOrder.BY_MODIFICATION_DATE
            val resultsHolder = AndroidFullSourceQueryResultProvider(mediaTypeId, false, order)
            resultsHolder.setItemId(itemId)
            // When a parent folder id is given, results are filtered to that folder; otherwise no
            // folder filter is set.
            previewerOption.parentFolderId?.also { parentFolderId ->
                resultsHolder.setFilter(QueryFilter().withParentFolder("$parentFolderId"))
            }
            resultsHolder
        } else {
            SingleItemQueryResultProvider(itemId, mediaTypeId)
        }
        PreviewerOpener(plugin, Controller.getInstance())
            .open(resultsHolder, -1, fromFragment, previewerOption)
    }

    override fun play(
        item: Item,
        previewerOption: PreviewerOption,
        fromFragment: Screen
    ) {
        // Delegates unchanged to the ItemPlayer default implementation.
        super.play(item, previewerOption, fromFragment)
    }

    private fun showPlaybackError(e: Exception) {
        Logger.error("LocalItemPlayer") { "Cannot display local item: $e" }
        val controller = Controller.getInstance()
        val errorMessage = controller.getLocalization().getString("cannot_display_local_item")
        controller.getDisplayManager().showMessage(errorMessage)
    }

    // Pictures and videos share one media type id, audio has its own, everything else falls back to 256
    private fun String.toMediaTypeId(): Int =
        when (this) {
            "picture" -> 2048
            "video" -> 2048
            "audio" -> 512
            else -> 256
        }
}
