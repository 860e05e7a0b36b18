// Stand-in for the Google Maps library's CameraUpdate (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/**
 * A camera move, made by CameraUpdateFactory: the position the camera goes to.
 */
class CameraUpdate internal constructor(internal val position: CameraPosition)
