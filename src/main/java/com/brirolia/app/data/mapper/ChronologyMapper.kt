/*
 * Maps chronology entities, each a year with its list of events, into Chronology models, copying
 * every event field one to one.
 */
package com.brirolia.app.data.mapper

import com.brirolia.app.data.entity.ChronologyEntity
import com.brirolia.app.data.model.Chronology

object ChronologyMapper {

    /**
     * Events go through transformEvents, which DistrictMapper also calls for a district's own
     * chronology.
     */
    fun transform(entity: ChronologyEntity): Chronology =
            Chronology(entity.year, transformEvents(entity.events))

    fun transform(entity: ChronologyEntity.ChronologyEventEntity): Chronology.ChronologyEvent =
            Chronology.ChronologyEvent(
                    entity.year,
                    entity.displayDate,
                    entity.text,
                    entity.linkDistrict,
                    entity.nameDistrict,
                    entity.linkPoi,
                    entity.namePoi,
                    entity.audioFile
            )

    /**
     * This is named apart from the list overload of transform, since both would erase to
     * transform(List) on the JVM.
     */
    fun transformEvents(entities: List<ChronologyEntity.ChronologyEventEntity>): List<Chronology.ChronologyEvent> =
            entities.map { transform(it) }

    fun transform(entities: List<ChronologyEntity>): List<Chronology> =
            entities.map { transform(it) }

}
