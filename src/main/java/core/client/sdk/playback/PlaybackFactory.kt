package core.client.sdk.playback

import android.content.Intent
import android.net.Uri
import com.gallavio.client.controller.OpenItemController
import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.storage.ItemRecord

/** Makes the previewer's controller for a media type. */
class PlaybackFactory private constructor(private val create: () -> OpenItemController) {

    fun createController(): OpenItemController = create()

    companion object {
        @JvmStatic
        fun forMediaType(mediaType: String?) = PlaybackFactory(
            when (mediaType) {
                "picture" -> ::PictureController
                "video", "audio" -> ::PlayableController
                else -> ::UnplayableController
            }
        )

        @JvmStatic
        fun forMediaItem(item: ItemRecord) = forMediaType(MediaItemFactory.mediaTypeOf(item))
    }
}

/** A picture is shown as it is: no play button. */
class PictureController : OpenItemController() {
    override fun showItem(item: ItemRecord) = screen.showUnplayableMessage(null)
}

/** A video or a song plays once on the phone; until then the button downloads it. */
class PlayableController : OpenItemController() {
    override fun showItem(item: ItemRecord) {
        val file = downloadedFile(item)
        if (file.exists()) {
            screen.showPlayButton({
                screen.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
            }, 1)
        } else {
            screen.showPlayButton(::saveToGallery, 3)
        }
    }
}

/** An item of a type the phone can't show. */
class UnplayableController : OpenItemController() {
    override fun showItem(item: ItemRecord) =
        screen.showUnplayableMessage(controller.localization.getString("openitem_unplayable"))
}
