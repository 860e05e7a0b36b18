/*
 * Flattens a point of interest, with its parent area's outline points and optional media,
 * suggestion and extra-content lists, into a Parcel and rebuilds it field by field. writeToParcel
 * and createFromParcel must keep exactly the same field order, because nothing in the stream is
 * tagged. Each optional list or object is preceded by an int flag: 0 means null and 1 means
 * present. Each list also carries its size before its items. Nested Suggest and DynamicMedia
 * records are written in place by their own writers rather than through writeParcelable, so
 * reading calls their creators directly.
 */
package com.brirolia.app.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

data class POI(
    val id: Int,
    val location: LatLng,
    val name: String,
    val parentName: String,
    val parentEdges: List<LatLng>,
    val audioFile: String?,
    val medias: List<DynamicMedia>?,
    val suggest: Suggest?,
    val more: List<DynamicMedia>?,
    val moreAudioFile: String?
) : Parcelable {
    /**
     * Writes and reads id, name and location in that order; name and location are required, so a
     * null read back fails on the !! assertions.
     */
    data class Suggest(
        val id: Int,
        val name: String,
        val location: LatLng
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
            parcel.writeParcelable(location, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Suggest> {
            override fun createFromParcel(parcel: Parcel): Suggest = Suggest(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readParcelable(Suggest::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<Suggest?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(location, flags)
        parcel.writeString(name)
        parcel.writeString(parentName)
        // The count goes first so the reader knows how many points follow; an empty outline writes
        // 0 and reads back as an empty list.
        parcel.writeInt(parentEdges.size)
        parentEdges.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeString(audioFile)
        // A null list writes only the 0 flag, while an empty list writes 1 and then size 0, so
        // null and empty stay distinct after a round trip; for two items the stream is 1, 2, then
        // both records.
        if (medias == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(medias.size)
            medias.forEach { it.writeToParcel(parcel, flags) }
        }
        if (suggest == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            suggest.writeToParcel(parcel, flags)
        }
        if (more == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(more.size)
            more.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(moreAudioFile)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<POI> {
        override fun createFromParcel(parcel: Parcel): POI {
            val id = parcel.readInt()
            val location = parcel.readParcelable<LatLng>(POI::class.java.classLoader)!!
            val name = parcel.readString()!!
            val parentName = parcel.readString()!!
            val parentEdgesSize = parcel.readInt()
            val parentEdges = ArrayList<LatLng>(parentEdgesSize)
            repeat(parentEdgesSize) {
                parentEdges.add(parcel.readParcelable<LatLng>(POI::class.java.classLoader)!!)
            }
            val audioFile = parcel.readString()
            // Any flag other than 0 counts as present, and the next int is then taken as the item
            // count.
            val medias = if (parcel.readInt() == 0) null else ArrayList<DynamicMedia>().apply {
                repeat(parcel.readInt()) {
                    add(DynamicMedia.createFromParcel(parcel))
                }
            }
            val suggest = if (parcel.readInt() == 0) null else Suggest.createFromParcel(parcel)
            val more = if (parcel.readInt() == 0) null else ArrayList<DynamicMedia>().apply {
                repeat(parcel.readInt()) {
                    add(DynamicMedia.createFromParcel(parcel))
                }
            }
            val moreAudioFile = parcel.readString()
            return POI(id, location, name, parentName, parentEdges, audioFile, medias, suggest, more, moreAudioFile)
        }

        override fun newArray(size: Int): Array<POI?> = arrayOfNulls(size)
    }
}
