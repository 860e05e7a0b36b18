/*
 * Maps POI entities to models. It converts the POI's location and its parent's edges to LatLng,
 * and maps medias, extra medias and a suggested POI when present.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.POIEntity
import com.brirolia.app.data.model.POI

object POISMapper {

    /**
     * Both medias and more go through MediaMapper, while moreAudioFile is copied as is.
     */
    fun transform(entity: POIEntity): POI =
            POI(
                    entity.id,
                    LocationMapper.transform(entity.location),
                    entity.name,
                    entity.parentName,
                    LocationMapper.transform(entity.parentEdges),
                    entity.audioFile,
                    entity.medias?.let { MediaMapper.transform(it) },
                    entity.suggest?.let { transformSuggest(it) },
                    entity.more?.let { MediaMapper.transform(it) },
                    entity.moreAudioFile
            )

    /**
     * A suggestion keeps only the id, the name and a LatLng location, not a full POI.
     */
    fun transformSuggest(entity: POIEntity.SuggestEntity): POI.Suggest =
            POI.Suggest(
                    entity.id,
                    entity.name,
                    LocationMapper.transform(entity.location)
            )

    fun transform(entities: List<POIEntity>): List<POI> =
            entities.map { transform(it) }

}
