// Stand-in for the Google Maps library's BitmapDescriptorFactory (play-services-maps needs Google
// Play services and is kept off the class path).
package com.google.android.gms.maps.model

object BitmapDescriptorFactory {

    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}
