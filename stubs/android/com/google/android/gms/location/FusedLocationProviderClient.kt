// Stand-in for the fused location library's FusedLocationProviderClient (play-services-location
// needs Google Play services and is kept off the class path). It answers from Android's
// LocationManager; the Task is the real one from play-services-tasks.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {

    /**
     * The newest last known location of the enabled providers, or null when there is none or no
     * location permission is given.
     */
    val lastLocation: Task<Location>
        get() {
            val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val location = if (granted) {
                manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            } else null
            return Tasks.forResult(location)
        }
}
