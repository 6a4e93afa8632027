/*
 * Carries a media item's details as mutable properties that all start empty, numbers at zero and
 * references at null, so readers must allow for fields that were never set.
 */
package com.altarel.IMP.medialibrary

import com.altarel.util.URL
import java.util.Date

/** A picture, song or video of the user's library, with where it is and what it is. */
class MediaItem {
    var fileSize = 0L
    var title: String? = null
    var globalPersistentID = 0L
    var deviceID: String? = null
    var type = 0
    /**
     * ActionManager reads this URL's path as the file to share, so it must be set on any item
     * offered there.
     */
    var URL: URL? = null
    var artworkURL: URL? = null
    var format: String? = null
    var creationDate: Date? = null
    var libraryInsertionDate: Date? = null
    var lastPlayedDate: Date? = null
    var lastModificationDate: Date? = null
    var releaseDate: Date? = null
    var syncState = 0
    var subtype = 0
    var flags = 0
    var width = 0
    var height = 0
}
