/*
 * Holds one image's id, URL, caption, optional credentials and optional audio file name. It writes
 * them to a Parcel and reads them back in declaration order.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class ImageMedia(
        val id: Int,
        val url: String,
        val caption: String,
        val credentials: String?,
        val audioFile: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
        parcel.writeString(caption)
        parcel.writeString(credentials)
        parcel.writeString(audioFile)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageMedia> {
        /**
         * url and caption are asserted non-null, while credentials and audioFile may come back
         * null.
         */
        override fun createFromParcel(parcel: Parcel): ImageMedia =
                ImageMedia(parcel.readInt(),
                        parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                        parcel.readString()
                )

        override fun newArray(size: Int): Array<ImageMedia?> = arrayOfNulls(size)
    }
}
