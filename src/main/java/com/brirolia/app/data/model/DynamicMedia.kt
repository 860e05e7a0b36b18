/*
 * Holds one media block whose type tells which of text, images or video applies. It is parcelled
 * in a fixed order: type name, text, flagged image list, flagged video.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class DynamicMedia(
    val type: Type,
    val text: String?,
    val images: List<ImageMedia>?,
    val video: VideoMedia?
) : Parcelable {
    enum class Type {
        IMAGE, VIDEO, TITLE, TEXT, UNKNOWN
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(text)
        // The flag separates a null list from an empty one: null writes 0, and an empty list
        // writes 1 then 0.
        if (images == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(images.size)
            images.forEach { it.writeToParcel(parcel, flags) }
        }
        if (video == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The video is written inline after its flag, so the reader calls VideoMedia.CREATOR
            // directly.
            video.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DynamicMedia> {
        override fun createFromParcel(parcel: Parcel): DynamicMedia {
            // valueOf throws IllegalArgumentException if the stored name is not a constant of
            // Type.
            val type = Type.valueOf(parcel.readString()!!)
            val text = parcel.readString()
            return DynamicMedia(
                type, text,
                if (parcel.readInt() != 0) List(parcel.readInt()){ImageMedia.CREATOR.createFromParcel(parcel)}
                else null,
                if (parcel.readInt() != 0) VideoMedia.CREATOR.createFromParcel(parcel)
                else null
            )
        }

        override fun newArray(size: Int): Array<DynamicMedia?> = arrayOfNulls(size)
    }
}
