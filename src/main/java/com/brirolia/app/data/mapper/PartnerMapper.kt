/*
 * Copies a partner entity's id, logo, name, contact details and description into a Partner model,
 * one field at a time, and maps lists element by element.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.PartnerEntity
import com.brirolia.app.data.model.Partner

object PartnerMapper {

    fun transform(entity: PartnerEntity): Partner =
            Partner(
                    entity.id,
                    entity.logo,
                    entity.name,
                    entity.phone,
                    entity.address,
                    entity.website,
                    entity.description
            )

    fun transform(entities: List<PartnerEntity>): List<Partner> =
            entities.map { transform(it) }

}
