// Stand-in for the Google Maps library's BitmapDescriptor (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps.model

/**
 * A marker icon: the drawable resource it is shown from.
 */
class BitmapDescriptor internal constructor(val resourceId: Int)
