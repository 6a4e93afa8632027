/*
 * Picks the previewer controller for an item's media type: pictures show their big thumbnail,
 * videos and audio get a play or download button, and anything else gets an unplayable message.
 */
package core.client.sdk.playback

import android.content.Intent
import androidx.core.content.FileProvider
import com.gallavio.client.controller.OpenItemController
import com.gallavio.client.source.ThumbnailsProvider
import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.storage.ItemRecord
import com.gallavio.util.RxUtils

/** The playback of a media type ("picture", "video", "audio", ...): makes the previewer's controller for it. */
class PlaybackFactory private constructor(val mediaType: String?) {

    /**
     * A null or unknown type, such as "document", falls through to UnplayableController.
     */
    fun createController(): OpenItemController = when (mediaType) {
        "picture" -> PictureController()
        "video", "audio" -> PlayableController()
        else -> UnplayableController()
    }

    companion object {
        @JvmStatic
        fun forMediaType(mediaType: String?) = PlaybackFactory(mediaType)

        @JvmStatic
        fun forMediaItem(item: ItemRecord) = forMediaType(MediaItemFactory.mediaTypeOf(item))
    }
}

/** A picture is shown as it is, from its big thumbnail, while it is still the item shown: no play button. */
class PictureController : OpenItemController() {
    override fun showItem(item: ItemRecord) {
        screen.showUnplayableMessage(null)
        // The thumbnail arrives asynchronously. The filter compares ids and drops it if the screen
        // has moved to another item, or shows none, by then.
        ThumbnailsProvider(plugin.thumbnailCache, plugin.sourceConfig, controller).getThumbnail(item, plugin, null)
            .filter { screen.currentItem?.id == item.id }
            .subscribe({ screen.showImage(it.thumbnailPath) }, RxUtils.LOG_ERROR)
    }
}

/**
 * A video or a song plays once on the phone, handed to the player through the app's file provider;
 * until then the button downloads it.
 */
class PlayableController : OpenItemController() {
    override fun showItem(item: ItemRecord) {
        // Whether the downloaded copy exists is checked once, when the item is shown.
        val file = downloadedFile(item)
        if (file.exists()) {
            screen.showPlayButton({
                val activity = screen.activity
                // The authority is the package name plus ".files" and must match the FileProvider
                // declared in the manifest, or getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
                // The read grant lets the receiving player open the content URI; the MIME type
                // comes from the content resolver.
                activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, activity.contentResolver.getType(uri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }, 1)
        } else {
            screen.showPlayButton(::download, 3)
        }
    }
}

/** An item of a type the phone can't show. */
class UnplayableController : OpenItemController() {
    /**
     * The message text is the localization's string for this key.
     */
    override fun showItem(item: ItemRecord) =
        screen.showUnplayableMessage(controller.localization.getString("openitem_unplayable"))
}
