/*
 * Holds one district's map position, boundary points, texts, optional audio, chronology events,
 * media blocks and points of interest, and flattens them into an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order. Each list is written
 * as a count followed by its elements, and each nullable list gets a 0/1 presence flag in front.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

data class District(
        val id: Int,
        val location: LatLng,
        val audioFile: String?,
        val picture: String,
        val edges: List<LatLng>,
        val name: String,
        val introduction: String,
        val chronology: List<Chronology.ChronologyEvent>?,
        val medias: List<DynamicMedia>?,
        val pois: List<POI>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(location, flags)
        parcel.writeString(audioFile)
        parcel.writeString(picture)
        parcel.writeInt(edges.size)
        edges.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeString(name)
        parcel.writeString(introduction)
        // A 0 flag means null. A 1 is followed by the size, so an empty list writes 1 then 0 and
        // reads back as an empty list, not null.
        if (chronology == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(chronology.size)
            // Events write themselves inline with no class name, so the reader must call the
            // matching CREATOR directly.
            chronology.forEach { it.writeToParcel(parcel, flags) }
        }
        if (medias == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(medias.size)
            medias.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(pois.size)
        pois.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object CREATOR : Parcelable.Creator<District> {
        /**
         * Kotlin evaluates the arguments left to right, matching the write order, and each flag is
         * read before its size. The !! calls throw if location, picture, name, introduction or any
         * edge comes back null.
         */
        override fun createFromParcel(parcel: Parcel): District =
                District(parcel.readInt(),
                        parcel.readParcelable(District::class.java.classLoader)!!, //location
                        parcel.readString(), //audio file
                        parcel.readString()!!, //picture
                        List(parcel.readInt()){parcel.readParcelable(District::class.java.classLoader)!!}, //edges
                        parcel.readString()!!, //name
                        parcel.readString()!!, //introduction
                        if (parcel.readInt() != 0) List(parcel.readInt()){Chronology.ChronologyEvent.CREATOR.createFromParcel(parcel)}
                        else null, // chronology
                        if (parcel.readInt() != 0) List(parcel.readInt()){DynamicMedia.CREATOR.createFromParcel(parcel)}
                        else null, // medias
                        List(parcel.readInt()){POI.CREATOR.createFromParcel(parcel)} //pois
                )

        override fun newArray(size: Int): Array<District?> = arrayOfNulls(size)
    }
}
