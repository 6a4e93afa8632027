/*
 * Derives a 64-bit id from a title and size by name-based UUID hashing, keeping the UUID's high
 * half.
 */
package com.altarel.IMP.device

import java.util.UUID

object PersistentIds {
    /** The same id for the same title and size, on every device. */
    @JvmStatic
    fun create(title: String, size: Long): Long =
        UUID.nameUUIDFromBytes("$title/$size".toByteArray()).mostSignificantBits
}
