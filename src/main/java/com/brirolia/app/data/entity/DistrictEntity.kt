/*
 * Carries a district across Android Parcels, with its location, outline points, texts, optional
 * chronology and media, and its points of interest. Nested entities write themselves inline
 * through their own writeToParcel and are read back through their CREATORs, so each nested format
 * must stay in step with this one. picture, name and introduction are read with !!, so a null in
 * any of them fails on reading.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class DistrictEntity(
    val id: Int,
    val location: LocationEntity,
    val audioFile: String?,
    val picture: String,
    val edges: List<LocationEntity>,
    val name: String,
    val introduction: String,
    val chronology: List<ChronologyEntity.ChronologyEventEntity>?,
    val medias: List<DynamicMediaEntity>?,
    val pois: List<POIEntity>
) : Parcelable {
    // Lists are stored as a count followed by the items; nullable lists get a leading presence flag
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        LocationEntity.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString()!!,
        List(parcel.readInt()) { LocationEntity.CREATOR.createFromParcel(parcel) },
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) List(parcel.readInt()) { ChronologyEntity.ChronologyEventEntity.CREATOR.createFromParcel(parcel) } else null,
        if (parcel.readInt() != 0) List(parcel.readInt()) { DynamicMediaEntity.CREATOR.createFromParcel(parcel) } else null,
        List(parcel.readInt()) { POIEntity.CREATOR.createFromParcel(parcel) }
    )

    /**
     * The write order must mirror the constructor's read order field by field, since the parcel
     * carries no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        location.writeToParcel(parcel, flags)
        parcel.writeString(audioFile)
        parcel.writeString(picture)
        parcel.writeInt(edges.size)
        edges.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(name)
        parcel.writeString(introduction)
        // The flag keeps null apart from empty. Null writes 0, while an empty list writes 1 then 0
        // and reads back as an empty list. Two events write 1, then 2, then both events.
        if (chronology == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(chronology.size)
            chronology.forEach { it.writeToParcel(parcel, flags) }
        }
        if (medias == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(medias.size)
            medias.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(pois.size)
        pois.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DistrictEntity> {
        override fun createFromParcel(parcel: Parcel) = DistrictEntity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<DistrictEntity?>(size)
    }
}
