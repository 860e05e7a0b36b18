/*
 * Flattens a point of interest, with its nested suggestion, location list and media lists, into an
 * Android Parcel and rebuilds it from one. A Parcel carries no field names, so writeToParcel and
 * createFromParcel must visit the fields in exactly the same order, and any added or reordered
 * field has to change both sides together. The nullable lists and the suggestion are preceded by
 * an int flag, 0 for null and 1 for present, while nullable strings rely on Parcel's own null
 * handling.
 */
package com.brirolia.app.data.entity

import android.os.Parcel
import android.os.Parcelable

data class POIEntity(val id: Int,
                     val location: LocationEntity,
                     val name: String,
                     val parentName: String,
                     val parentEdges: List<LocationEntity>,
                     val audioFile: String?,
                     val medias: List<DynamicMediaEntity>?,
                     val suggest: SuggestEntity?,
                     val more: List<DynamicMediaEntity>?,
                     val moreAudioFile: String?
) : Parcelable {
    /**
     * The suggestion is written as id, name, then location, which is the order its Parcel
     * constructor reads them back.
     */
    data class SuggestEntity(val id: Int, val name: String, val location: LocationEntity) : Parcelable {
        /**
         * The non-null assertion throws if the parcel holds a null string at this position.
         */
        constructor(source: Parcel): this(source.readInt(),
                source.readString()!!,
                LocationEntity.CREATOR.createFromParcel(source)
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(name)
            // The location writes its fields inline rather than as a nested parcelable, so the
            // reader calls LocationEntity.CREATOR directly on the same parcel.
            location.writeToParcel(dest, flags)
        }

        companion object CREATOR : Parcelable.Creator<SuggestEntity> {
            override fun createFromParcel(source: Parcel): SuggestEntity {
                return SuggestEntity(source)
            }

            override fun newArray(size: Int): Array<SuggestEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        location.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeString(parentName)
        // Each list is written as a count followed by its elements, and the reader loops that many
        // times.
        dest.writeInt(parentEdges.count())
        for (p in parentEdges) {
            p.writeToParcel(dest, flags)
        }
        dest.writeString(audioFile)
        // The 0/1 marker keeps null apart from empty: null writes only 0, while an empty list
        // writes 1 and then a count of 0.
        if (medias == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(medias.count())
            for (m in medias) {
                m.writeToParcel(dest, flags)
            }
        }
        if (suggest == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            suggest.writeToParcel(dest, flags)
        }
        if (more == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(more.count())
            for (m in more) {
                m.writeToParcel(dest, flags)
            }
        }
        dest.writeString(moreAudioFile)
    }

    companion object CREATOR : Parcelable.Creator<POIEntity> {
        override fun createFromParcel(source: Parcel): POIEntity {
            return POIEntity(
                    source.readInt(),
                    LocationEntity.CREATOR.createFromParcel(source),
                    source.readString()!!,
                    source.readString()!!,
                    ArrayList<LocationEntity>().apply {
                        // With c of 0 the range 1..c is empty, so no element is read.
                        val c = source.readInt()
                        for (i in 1..c) {
                            this.add(LocationEntity.CREATOR.createFromParcel(source))
                        }
                    },
                    source.readString(),
                    if (source.readInt() == 0) null else {
                        ArrayList<DynamicMediaEntity>().apply {
                            val c = source.readInt()
                            for (i in 1..c) {
                                this.add(DynamicMediaEntity.CREATOR.createFromParcel(source))
                            }
                        }
                    },
                    if (source.readInt() == 0) null else SuggestEntity.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else {
                        ArrayList<DynamicMediaEntity>().apply {
                            val c = source.readInt()
                            for (i in 1..c) {
                                this.add(DynamicMediaEntity.CREATOR.createFromParcel(source))
                            }
                        }
                    },
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<POIEntity?> {
            return arrayOfNulls(size)
        }
    }
}
