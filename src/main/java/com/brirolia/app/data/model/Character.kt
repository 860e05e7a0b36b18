/*
 * Character and its nested Section are flattened into an Android Parcel so they can be passed
 * between components. Each writeToParcel writes fields in a fixed order, and the matching
 * CREATOR.createFromParcel reads them back in exactly that order. The nullable image, media list
 * and POI list are each preceded by a presence int, and the lists also by their size, so the
 * reader knows how many nested objects to rebuild. Section writes its character count and then
 * hands each entry to Character's own writer.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A null list and an empty list stay distinct after a round trip, because the presence flag is
 * written separately from the size.
 */
data class Character(
    val id: Int,
    val vignette: ImageMedia?,      // Image directe (ou null)
    val classification: String,
    val name: String,
    val function: String,
    val period: String,
    val medias: List<DynamicMedia>?,// Médias dynamiques (ou null)
    val pois: List<POI>?,           // POIs liés (ou null)
    val audioFile: String?
) : Parcelable {

    data class Section(
        val section: String,
        val personages: List<Character>
    ) : Parcelable {

        /**
         * Layout is the title, the count, then each character in Character's layout; for two
         * characters the parcel holds a string, 2, and two character records.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(section)
            parcel.writeInt(personages.size)
            personages.forEach { it.writeToParcel(parcel, flags) }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Section> {
            override fun createFromParcel(parcel: Parcel): Section = Section(
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    ArrayList<Character>(size).apply {
                        // Reads exactly the stored count of characters, each consuming its own
                        // variable-length block in sequence.
                        repeat(size) { add(Character.CREATOR.createFromParcel(parcel)) }
                    }
                }
            )
            override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
        }
    }

    // Les champs optionnels sont précédés d'un indicateur de présence (0 = null, 1 = présent)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // A null vignette writes only 0, while a present one writes 1 followed by the image's own
        // fields.
        vignette?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) } ?: parcel.writeInt(0)
        parcel.writeString(classification)
        parcel.writeString(name)
        parcel.writeString(function)
        parcel.writeString(period)
        // Three medias write 1, 3, then three media records; an empty list writes 1, 0 and reads
        // back as an empty list rather than null.
        medias?.let { parcel.writeInt(1); parcel.writeInt(it.size); it.forEach { m -> m.writeToParcel(parcel, flags) } }
            ?: parcel.writeInt(0)
        pois?.let { parcel.writeInt(1); parcel.writeInt(it.size); it.forEach { p -> p.writeToParcel(parcel, flags) } }
            ?: parcel.writeInt(0)
        // audioFile goes through writeString and plain readString, so a null value comes back as
        // null.
        parcel.writeString(audioFile)
    }

    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<Character> {
        /**
         * Arguments are evaluated left to right, so the reads consume the parcel in the same
         * sequence writeToParcel used; the four required strings use !!, so a null there throws.
         */
        override fun createFromParcel(parcel: Parcel): Character = Character(
            parcel.readInt(),
            parcel.let { p -> if (p.readInt() == 0) null else ImageMedia.CREATOR.createFromParcel(p) },
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.let { p ->
                if (p.readInt() == 0) null else List(p.readInt()) { DynamicMedia.CREATOR.createFromParcel(p) }
            },
            parcel.let { p ->
                if (p.readInt() == 0) null else List(p.readInt()) { POI.CREATOR.createFromParcel(p) }
            },
            parcel.readString()
        )
        override fun newArray(size: Int): Array<Character?> = arrayOfNulls(size)
    }
}
