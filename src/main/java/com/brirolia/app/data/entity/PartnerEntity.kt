/*
 * Parcels a partner record as an int id followed by six nullable strings, and rebuilds it by
 * reading them back in the same sequence.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class PartnerEntity(val id: Int,
                         val logo: String?,
                         val name: String?,
                         val phone: String?,
                         val address: String?,
                         val website: String?,
                         val description: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the read order in createFromParcel, and all six values are strings, so
     * swapping two on one side would silently put the phone into the address field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(logo)
        dest.writeString(name)
        dest.writeString(phone)
        dest.writeString(address)
        dest.writeString(website)
        dest.writeString(description)
    }

    companion object CREATOR : Parcelable.Creator<PartnerEntity> {
        override fun createFromParcel(source: Parcel): PartnerEntity {
            // A string written as null reads back as null, so no assertions are needed here.
            return PartnerEntity(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<PartnerEntity?> {
            return arrayOfNulls(size)
        }
    }
}
