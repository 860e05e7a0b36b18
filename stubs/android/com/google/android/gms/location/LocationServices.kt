// Stand-in for the fused location library's LocationServices (play-services-location needs Google
// Play services and is kept off the class path).
package com.google.android.gms.location

import android.content.Context

object LocationServices {

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
