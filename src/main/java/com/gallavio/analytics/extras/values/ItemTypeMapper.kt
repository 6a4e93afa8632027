/*
 * Null gives "UNKNOWN"; any other name is uppercased without regard to locale, so "photos" becomes
 * "PHOTOS".
 */
package com.gallavio.analytics.extras.values

/** The analytics name of the kind of items a source holds. */
object ItemTypeMapper {
    @JvmStatic
    fun fromSourceName(sourceName: String?): String = sourceName?.uppercase() ?: "UNKNOWN"
}
