/*
 * Parcels a partner record as its id followed by six optional strings, and rebuilds it by reading
 * them back in the same order.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class Partner(
    val id: Int,
    val logo: String?,
    val name: String?,
    val phone: String?,
    val address: String?,
    val website: String?,
    val description: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // Each string field may be null; writeString records null and readString returns it, so
        // absence survives the round trip.
        parcel.writeString(logo)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(address)
        parcel.writeString(website)
        parcel.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Partner> {
        /**
         * Argument order must match the write order exactly, since the strings are untagged and a
         * swap would silently exchange fields.
         */
        override fun createFromParcel(parcel: Parcel): Partner = Partner(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Partner?> = arrayOfNulls(size)
    }
}
