/*
 * Holds one image's id, url and caption, with optional credentials and audio file, and moves it
 * through an Android Parcel field by field. The write and read order must match exactly, since the
 * parcel carries no field names.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class ImageMediaEntity(
    val id: Int,
    val url: String,
    val caption: String,
    val credentials:String?,
    val audioFile: String?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(id)
        writeString(url)
        writeString(caption)
        writeString(credentials)
        writeString(audioFile)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<ImageMediaEntity> {
        /**
         * url and caption are written non-null, so the !! holds for parcels produced by
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): ImageMediaEntity = ImageMediaEntity(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<ImageMediaEntity?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageMediaEntity> = Creator()
    }
}
