/*
 * Holds a latitude and longitude pair and moves it through an Android Parcel as two doubles.
 * writeToParcel writes lat then lng, and the Creator reads them back in that same order, so
 * changing either side alone would swap the coordinates.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class LocationEntity(
    val lat: Double,
    val lng: Double
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeDouble(lat)
        writeDouble(lng)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<LocationEntity> {
        override fun createFromParcel(parcel: Parcel): LocationEntity = LocationEntity(
            parcel.readDouble(),
            parcel.readDouble()
        )

        override fun newArray(size: Int): Array<LocationEntity?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationEntity> = Creator()
    }
}
