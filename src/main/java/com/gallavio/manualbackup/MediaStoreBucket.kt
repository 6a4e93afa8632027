package com.gallavio.manualbackup

/** A folder of the device's pictures and videos, as the media store groups them. */
data class MediaStoreBucket(val id: String, val name: String)
