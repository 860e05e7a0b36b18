// Stand-in for the Google Maps library's LatLngBounds (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps.model

/**
 * The rectangle between its south-west and north-east corners.
 */
class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng)
