/*
 * A latitude/longitude pair that is parcelled as two doubles.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class Location(
        val lat: Double,
        val lng: Double
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Location> {
        /**
         * Reads lat before lng to match the write order; reading them the other way round would
         * silently swap the coordinates.
         */
        override fun createFromParcel(parcel: Parcel): Location =
                Location(parcel.readDouble(), parcel.readDouble()
                )

        override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
    }
}
