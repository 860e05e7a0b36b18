/*
 * Converts character entities, and the sections that group them, into models. Images and medias go
 * to MediaMapper and POIs go to POISMapper. Any optional nested part stays null when the entity's
 * value is null.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.CharacterEntity
import com.brirolia.app.data.model.Character

object CharacterMapper {

    /**
     * The vignette, medias and pois are mapped only when present, so a null in the entity stays
     * null in the Character.
     */
    fun transform(entity: CharacterEntity): Character =
            Character(
                    entity.id,
                    entity.vignette?.let { MediaMapper.transformImage(it) },
                    entity.classification,
                    entity.name,
                    entity.function,
                    entity.period,
                    entity.medias?.let { MediaMapper.transform(it) },
                    entity.pois?.let { POISMapper.transform(it) },
                    entity.audioFile
            )

    fun transform(personnages: List<CharacterEntity>): List<Character> =
            personnages.map { transform(it) }

    /**
     * The section's personages are mapped through the list overload above.
     */
    fun transform(entity: CharacterEntity.SectionEntity): Character.Section =
            Character.Section(entity.section, transform(entity.personages))

    /**
     * This has its own name because two transform(List<...>) functions would erase to the same JVM
     * signature.
     */
    fun transformSections(sections: List<CharacterEntity.SectionEntity>): List<Character.Section> =
            sections.map { transform(it) }

}
