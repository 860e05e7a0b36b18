// Stand-in for the Google Maps library's PolygonOptions (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps.model

/**
 * What GoogleMap.addPolygon builds a polygon from.
 */
class PolygonOptions {
    internal val points = mutableListOf<LatLng>()
    internal var fillColor = 0
    internal var strokeWidth = 10f

    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }

    fun fillColor(color: Int) = apply { fillColor = color }

    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}
