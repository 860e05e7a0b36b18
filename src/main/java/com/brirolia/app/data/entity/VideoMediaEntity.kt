/*
 * Parcelable data holder pairing a video URL with its preview image.
 */
package com.brirolia.app.data.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoMediaEntity(val url: String, val imagePreview: String): Parcelable
