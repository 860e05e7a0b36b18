/*
 * Copies each language entity's id, code, creation and update times and name into a Language
 * model, one field at a time.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.LanguageEntity
import com.brirolia.app.data.model.Language

object LanguageMapper {

    fun transform(entity: LanguageEntity): Language =
            Language(
                    entity.id,
                    entity.code,
                    entity.createdAt,
                    entity.lastUpdatedAt,
                    entity.language
            )

    fun transform(entities: List<LanguageEntity>): List<Language> =
            entities.map { transform(it) }

}
