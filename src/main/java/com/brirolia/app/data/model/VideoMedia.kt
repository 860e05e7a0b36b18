/*
 * Carries a video URL and its preview image string across Android components as a Parcel.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class VideoMedia(
        val url: String,
        val imagePreview: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match createFromParcel, which reads url first and imagePreview second.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(imagePreview)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoMedia> = object : Parcelable.Creator<VideoMedia> {
            override fun createFromParcel(source: Parcel): VideoMedia = VideoMedia(source.readString(), source.readString())

            override fun newArray(size: Int): Array<VideoMedia?> = arrayOfNulls(size)
        }
    }
}
