/*
 * Carries one piece of dynamic content, a type tag with optional text, images and video, through
 * Android Parcels. writeToParcel and the nested Creator must write and read type, text, images and
 * video in the same order, because the parcel holds no field names. Images are written inline by
 * each image's own writeToParcel and read back with ImageMediaEntity.CREATOR, while the video uses
 * writeParcelable and readParcelable.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class DynamicMediaEntity(
    val type: String,
    val text: String?,
    val images: List<ImageMediaEntity>?,
    val video: VideoMediaEntity?
) : Parcelable {

    // Nullable members are written with a 0/1 presence flag first
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(type)
        writeString(text)
        if (images == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The size tells the reader how many inline images follow; an empty list writes flag 1
            // then 0 and reads back as an empty list, not null.
            writeInt(images.size)
            for (image in images) {
                image.writeToParcel(this, flags)
            }
        }
        if (video == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeParcelable(video, flags)
        }
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<DynamicMediaEntity> {
        override fun createFromParcel(parcel: Parcel): DynamicMediaEntity {
            val type = parcel.readString()!!
            val text = parcel.readString()
            val images = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<ImageMediaEntity>(size)
                repeat(size) {
                    list.add(ImageMediaEntity.CREATOR.createFromParcel(parcel))
                }
                list
            }
            val video = if (parcel.readInt() != 0) parcel.readParcelable<VideoMediaEntity>(VideoMediaEntity::class.java.classLoader) else null
            return DynamicMediaEntity(type, text, images, video)
        }

        override fun newArray(size: Int): Array<DynamicMediaEntity?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DynamicMediaEntity> = Creator()
    }
}
