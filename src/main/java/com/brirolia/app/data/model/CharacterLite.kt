/*
 * CharacterLite carries only id, name and function through a Parcel, written as an int then two
 * strings and read back in the same order by CREATOR.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class CharacterLite(
    val id: Int,
    val name: String,
    val function: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(function)
    }
    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<CharacterLite> {
        /**
         * name and function are read with !!, so both must have been written non-null.
         */
        override fun createFromParcel(parcel: Parcel): CharacterLite = CharacterLite(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        )
        override fun newArray(size: Int): Array<CharacterLite?> = arrayOfNulls(size)
    }
}
