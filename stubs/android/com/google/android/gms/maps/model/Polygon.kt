// Stand-in for the Google Maps library's Polygon (play-services-maps needs Google Play services and
// is kept off the class path).
package com.google.android.gms.maps.model

/**
 * A polygon kept by the map until [remove] takes it off.
 */
class Polygon internal constructor(
    val points: List<LatLng>,
    val fillColor: Int,
    val strokeWidth: Float,
    private val onRemove: (Polygon) -> Unit
) {
    fun remove() = onRemove(this)
}
