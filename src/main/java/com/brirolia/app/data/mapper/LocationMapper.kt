/*
 * Converts location entities into Google Maps LatLng values, keeping latitude and longitude
 * exactly as given.
 */
package com.brirolia.app.data.mapper

import com.google.android.gms.maps.model.LatLng
import com.brirolia.app.data.entity.LocationEntity

object LocationMapper {

    fun transform(entity: LocationEntity): LatLng =
            LatLng(entity.lat, entity.lng)

    /**
     * The output keeps the input order, and an empty list gives an empty list.
     */
    fun transform(entities: List<LocationEntity>): List<LatLng> =
            entities.map { transform(it) }

}
