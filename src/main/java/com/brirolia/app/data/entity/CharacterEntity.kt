/*
 * Parcelable model of a character with an optional vignette image, optional media and POI lists
 * and an optional audio file. It also holds a nested SectionEntity that groups characters under a
 * section name. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, or every later read is misaligned. Nested objects are written through their own
 * writeToParcel and read back through their CREATOR, so SectionEntity relies on
 * CharacterEntity.CREATOR.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class CharacterEntity(
    val id: Int,
    val vignette: ImageMediaEntity?,
    val classification: String,
    val name: String,
    val function: String,
    val period: String,
    val medias: List<DynamicMediaEntity>?,
    val pois: List<POIEntity>?,
    val audioFile: String?
) : Parcelable {
    // Nullable fields are preceded by a presence flag; lists by their size
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) null else ImageMediaEntity.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else ArrayList<DynamicMediaEntity>().apply {
            // Example: a stored flag 1 followed by size 2 makes this loop read exactly two
            // DynamicMediaEntity records before the POI flag.
            val n = parcel.readInt()
            (0 until n).forEach { _ ->
                add(DynamicMediaEntity.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() == 0) null else ArrayList<POIEntity>().apply {
            val n = parcel.readInt()
            (0 until n).forEach { _ ->
                add(POIEntity.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        if (vignette == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            vignette.writeToParcel(parcel, flags)
        }
        parcel.writeString(classification)
        parcel.writeString(name)
        parcel.writeString(function)
        parcel.writeString(period)
        // An empty list writes 1 then 0, while null writes only 0, so null and empty stay distinct
        // after a round trip.
        if (medias == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(medias.size)
            medias.forEach { it.writeToParcel(parcel, flags) }
        }
        if (pois == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(pois.size)
            pois.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(audioFile)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * personages is non-null, so it carries only a size prefix with no presence flag; it is read
     * back as an ArrayList.
     */
    data class SectionEntity(val section: String, val personages: List<CharacterEntity>): Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            ArrayList<CharacterEntity>().apply {
                val n = parcel.readInt()
                (0 until n).forEach { _ ->
                    add(CharacterEntity.CREATOR.createFromParcel(parcel))
                }
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(section)
            parcel.writeInt(personages.size)
            personages.forEach { it.writeToParcel(parcel, flags) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SectionEntity> {
            override fun createFromParcel(parcel: Parcel): SectionEntity {
                return SectionEntity(parcel)
            }

            override fun newArray(size: Int): Array<SectionEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Used by Android to rebuild instances, and by SectionEntity's constructor for each element.
     */
    companion object CREATOR : Parcelable.Creator<CharacterEntity> {
        override fun createFromParcel(parcel: Parcel): CharacterEntity {
            return CharacterEntity(parcel)
        }

        override fun newArray(size: Int): Array<CharacterEntity?> {
            return arrayOfNulls(size)
        }
    }
}
