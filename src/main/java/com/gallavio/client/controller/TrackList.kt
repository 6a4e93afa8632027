/*
 * Carries a list of strings as a parcelable query result; the list is the only content written to
 * the parcel.
 */
package com.gallavio.client.controller

import android.os.Parcel

/** The items a player goes through with next and previous, in order. */
class TrackList(val items: List<String>) : QueryResultHolder {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(items)
}
