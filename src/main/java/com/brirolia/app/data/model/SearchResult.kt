/*
 * Parcels a search result made of an optional personage and an optional list of POIs, each
 * preceded by a 0/1 presence flag.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class SearchResult(
    val personage: Character?,
    val pois: List<POI>?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (personage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            personage.writeToParcel(parcel, flags)
        }
        if (pois == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size precedes the POIs, which are written inline by POI.writeToParcel, so the
            // reader must use POI.createFromParcel for each one.
            parcel.writeInt(pois.size)
            pois.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(parcel: Parcel): SearchResult {
            // Flags are read in the same order they were written, and a nonzero flag means the
            // object or list follows.
            val personage = if (parcel.readInt() == 0) null else Character.createFromParcel(parcel)
            val pois = if (parcel.readInt() == 0) null else ArrayList<POI>().apply {
                repeat(parcel.readInt()) {
                    add(POI.createFromParcel(parcel))
                }
            }
            return SearchResult(personage, pois)
        }

        override fun newArray(size: Int): Array<SearchResult?> = arrayOfNulls(size)
    }
}
