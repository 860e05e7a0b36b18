/*
 * Carries one year's chronology and its events across Android Parcels, for example inside an
 * Intent or Bundle. Each class writes its fields in a fixed order in writeToParcel and reads them
 * back in that same order in its Parcel constructor, which its CREATOR calls. Changing one side
 * without the other shifts every later read. The outer class writes the event count and then each
 * event inline through the event's own writeToParcel.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class ChronologyEntity(
    val year: String,
    val events: List<ChronologyEventEntity>
) : Parcelable {
    data class ChronologyEventEntity(
        val year: String,
        val displayDate: String,
        val text: String,
        val linkDistrict: Int?,
        val nameDistrict: String?,
        val linkPoi: Int?,
        val namePoi: String?,
        val audioFile: String?
    ) : Parcelable {
        /**
         * Reads year, displayDate and text with !!, so a parcel holding null in any of them fails
         * here with an exception.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(year)
            parcel.writeString(displayDate)
            parcel.writeString(text)
            // Nullable Ints take a presence flag. A linkDistrict of 42 is written as 1 then 42,
            // and null as a single 0. The constructor reads the flag before deciding whether to
            // read a value.
            if (linkDistrict == null) parcel.writeInt(0)
            else { parcel.writeInt(1); parcel.writeInt(linkDistrict) }
            parcel.writeString(nameDistrict)
            if (linkPoi == null) parcel.writeInt(0)
            else { parcel.writeInt(1); parcel.writeInt(linkPoi) }
            parcel.writeString(namePoi)
            parcel.writeString(audioFile)
        }
        override fun describeContents() = 0
        companion object CREATOR : Parcelable.Creator<ChronologyEventEntity> {
            override fun createFromParcel(parcel: Parcel) = ChronologyEventEntity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ChronologyEventEntity?>(size)
        }
    }

    // Events are stored as a count followed by the items, without per-item null markers
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        List(parcel.readInt()) { ChronologyEventEntity.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(year)
        parcel.writeInt(events.size)
        events.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChronologyEntity> {
        override fun createFromParcel(parcel: Parcel) = ChronologyEntity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ChronologyEntity?>(size)
    }
}
