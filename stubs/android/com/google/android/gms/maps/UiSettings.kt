// Stand-in for the Google Maps library's UiSettings (play-services-maps needs Google Play services
// and is kept off the class path).
package com.google.android.gms.maps

/**
 * The map's own controls. The stand-in draws none of them; it only keeps the switches.
 */
class UiSettings internal constructor() {
    var isMapToolbarEnabled = true
    var isMyLocationButtonEnabled = true
}
