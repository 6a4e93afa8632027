package shared.client.base.playback

/** The playback of a media type ("audio", "video", ...). */
class PlaybackFactory private constructor(val mediaType: String) {
    companion object {
        @JvmStatic
        fun forMediaType(mediaType: String) = PlaybackFactory(mediaType)
    }
}
