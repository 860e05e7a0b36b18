/*
 * Maps search form data and search results into models. Search data pairs lightweight character
 * entries with the dates list, which is copied unchanged. A result holds an optional full
 * character and optional POIs, converted by the character and POI mappers.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.CharacterLiteEntity
import com.brirolia.app.data.entity.SearchDataEntity
import com.brirolia.app.data.entity.SearchResultEntity
import com.brirolia.app.data.model.CharacterLite
import com.brirolia.app.data.model.SearchData
import com.brirolia.app.data.model.SearchResult

object SearchMapper {

    fun transform(entity: SearchDataEntity): SearchData =
            SearchData(transform(entity.personages), entity.dates)

    fun transform(entity: CharacterLiteEntity): CharacterLite =
            CharacterLite(
                    entity.id,
                    entity.name,
                    entity.function
            )

    fun transform(entities: List<CharacterLiteEntity>): List<CharacterLite> =
            entities.map { transform(it) }

    /**
     * Either part stays null when missing, so a result may carry a character, POIs, both or
     * neither.
     */
    fun transform(entity: SearchResultEntity): SearchResult =
            SearchResult(
                    entity.personage?.let { CharacterMapper.transform(it) },
                    entity.pois?.let { POISMapper.transform(it) }
            )

}
