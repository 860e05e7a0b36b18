// Stand-in for the Google Maps library's OnMapReadyCallback (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
