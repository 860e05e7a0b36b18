// Stand-in for the Google Maps library's CameraPosition (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps.model

/**
 * Where the camera looks (its target, the centre of the map) and at which zoom level.
 */
data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
