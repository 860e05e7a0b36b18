// Stand-in for the Google Maps library's MarkerOptions (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps.model

/**
 * What GoogleMap.addMarker builds a marker from.
 */
class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var icon: BitmapDescriptor? = null
    internal var visible = true

    fun position(position: LatLng) = apply { this.position = position }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }

    fun visible(visible: Boolean) = apply { this.visible = visible }
}
