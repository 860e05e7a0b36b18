/*
 * Chronology groups a year label with its events and flattens them into a Parcel as the year
 * string, the event count, then each ChronologyEvent. Each event writes three required strings.
 * For the district and POI links it then writes an int presence flag, followed by the id only when
 * present, and each link is paired with its optional name string. The optional audio file comes
 * last. The CREATOR functions read in the identical order, so writer and reader must change
 * together.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class Chronology(
    val year: String,
    val events: List<ChronologyEvent>
) : Parcelable {

    data class ChronologyEvent(
        val year: String,
        val displayDate: String,
        val text: String,
        val linkDistrict: Int?,
        val nameDistrict: String?,
        val linkPoi: Int?,
        val namePoi: String?,
        val audioFile: String?
    ) : Parcelable {

        // Les entiers optionnels sont précédés d'un indicateur de présence (0 = null, 1 = présent)
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(year)
            parcel.writeString(displayDate)
            parcel.writeString(text)
            // A linkDistrict of 42 writes 1 then 42, while null writes a single 0, so the reader
            // takes one int or two.
            linkDistrict?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
            parcel.writeString(nameDistrict)
            linkPoi?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
            parcel.writeString(namePoi)
            parcel.writeString(audioFile)
        }

        override fun describeContents(): Int = 0
        companion object CREATOR : Parcelable.Creator<ChronologyEvent> {
            override fun createFromParcel(parcel: Parcel): ChronologyEvent = ChronologyEvent(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
            override fun newArray(size: Int): Array<ChronologyEvent?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(year)
        parcel.writeInt(events.size)
        events.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<Chronology> {
        override fun createFromParcel(parcel: Parcel): Chronology = Chronology(
            parcel.readString()!!,
            parcel.readInt().let { size ->
                ArrayList<ChronologyEvent>(size).apply {
                    // Events are read one after another in stored order, since each consumes a
                    // block whose length depends on its flags.
                    repeat(size) { add(ChronologyEvent.CREATOR.createFromParcel(parcel)) }
                }
            }
        )
        override fun newArray(size: Int): Array<Chronology?> = arrayOfNulls(size)
    }
}
