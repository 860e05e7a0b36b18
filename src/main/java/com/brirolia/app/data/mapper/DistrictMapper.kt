/*
 * Builds a District model from its entity. It turns the location and edge points into LatLng
 * values and delegates events, medias and POIs to their own mappers.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.DistrictEntity
import com.brirolia.app.data.model.District

object DistrictMapper {

    /**
     * Location, edges and pois are mapped directly, while chronology and medias become null when
     * the entity has none.
     */
    fun transform(entity: DistrictEntity): District =
            District(
                    entity.id,
                    LocationMapper.transform(entity.location),
                    entity.audioFile,
                    entity.picture,
                    LocationMapper.transform(entity.edges),
                    entity.name,
                    entity.introduction,
                    entity.chronology?.let { ChronologyMapper.transformEvents(it) },
                    entity.medias?.let { MediaMapper.transform(it) },
                    POISMapper.transform(entity.pois)
            )

    fun transform(entities: List<DistrictEntity>): List<District> =
            entities.map { transform(it) }

}
