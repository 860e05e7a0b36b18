/*
 * Groups stateless helpers for Google Maps screens: styling and setting up a map, bounding a set
 * of points, measuring and formatting distances, and acting on the device position. The position
 * helpers first check the fine location permission, then read lastLocation from the HomeActivity's
 * locationClient, and report the outcome through a success callback or a fallback callback. The
 * Paris checks test that position against the activity's parisEdges polygon.
 */
package com.brirolia.app.presentation.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.util.Log
import androidx.core.content.ContextCompat
import com.milerix.manager.text.APTextManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.PolyUtil
import com.brirolia.app.R
import com.brirolia.app.presentation.features.home.HomeActivity

object MapUtils {
    /**
     * Errors are only logged, so a missing or unparsable style leaves the map usable with whatever
     * style it had.
     */
    fun applyStyle(context: Context?, map: GoogleMap) {
        try {
            val style: MapStyleOptions? = context?.let {
                MapStyleOptions.loadRawResourceStyle(
                    it, R.raw.map_style
                )
            }
            val success = map.setMapStyle(style)
            if (!success) {
                Log.e("POIDetailFragment", "Style parsing failed")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("POIDetailFragment", "Can't find style. Error: ", e)
        }
    }

    /**
     * Returns null only for an empty input, since each extreme comes from maxByOrNull or
     * minByOrNull. Example: (48.8, 2.3) and (48.9, 2.2) give southwest (48.8, 2.2) and northeast
     * (48.9, 2.3). Latitudes and longitudes are taken separately, so the box may cover corners
     * where no input point lies.
     */
    fun genBoundsFromEdges(edges: Iterable<LatLng>): LatLngBounds? {
        val maxLat = edges.maxByOrNull { it.latitude }?.latitude
        val maxLng = edges.maxByOrNull { it.longitude }?.longitude
        val minLat = edges.minByOrNull { it.latitude }?.latitude
        val minLng = edges.minByOrNull { it.longitude }?.longitude

        return if (maxLat != null && maxLng != null && minLat != null && minLng != null) {
            LatLngBounds(
                LatLng(minLat, minLng), LatLng(maxLat, maxLng)
            )
        } else {
            null
        }
    }

    fun distanceBetween(loc1: Location, loc2: LatLng): Int {
        return distanceBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude)
    }

    fun distanceBetween(x: LatLng, y: LatLng): Int {
        return distanceBetween(x.latitude, x.longitude, y.latitude, y.longitude)
    }

    /**
     * Returns the distance in metres from Location.distanceBetween, truncated toward zero by
     * toInt, so 999.9 becomes 999.
     */
    fun distanceBetween(
        xLat: Double,
        xLng: Double,
        yLat: Double,
        yLng: Double,
    ): Int {
        val results = FloatArray(1)
        Location.distanceBetween(xLat, xLng, yLat, yLng, results)
        return results[0].toInt()
    }

    /**
     * Distances of 50 m or less show the localized here_you_are text, distances from 51 to 999 m
     * show whole metres, and 1000 m or more show one decimal of kilometres. For example, 1560
     * gives 1.6 km, using the default locale's decimal separator.
     */
    fun formatDistance(dist: Int): String {
        return if (dist > 50) {
            if (dist >= 1000) {
                String.format("%.1f km", dist / 1000f)
            } else {
                String.format("%,d m", dist).replace(",", " ")
            }
        } else {
            APTextManager.getString("here_you_are")
        }
    }

    fun initMap(context: Context, googleMap: GoogleMap) {
        applyStyle(context, googleMap)
        googleMap.uiSettings.isMapToolbarEnabled = false
    }

    /**
     * Turns on the location dot but hides its button, then passes the cached last location to
     * onEnabled. onNotEnabled runs when the permission is missing, when the activity is not a
     * HomeActivity or has no client, when the lookup fails, or when no location is cached.
     */
    fun enableMyPosition(
        activity: Activity,
        googleMap: GoogleMap,
        onEnabled: (googleMap: GoogleMap, loc: Location) -> Unit,
        onNotEnabled: (googleMap: GoogleMap) -> Unit,
    ) {
        if (isLocationPermissionGiven(activity)) {
            googleMap.isMyLocationEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = false

            (activity as? HomeActivity)?.locationClient?.lastLocation?.addOnSuccessListener {
                if (it != null) {
                    onEnabled(googleMap, it)
                } else {
                    onNotEnabled(googleMap)
                }
            }?.addOnFailureListener {
                onNotEnabled(googleMap)
            } ?: onNotEnabled(googleMap)
        } else {
            onNotEnabled(googleMap)
        }
    }

    /**
     * The final false makes PolyUtil treat the polygon edges as straight lines rather than
     * geodesics.
     */
    fun isPosInParis(location: Location, activity: HomeActivity): Boolean {
        return PolyUtil.containsLocation(
            location.latitude, location.longitude, activity.parisEdges, false
        )
    }

    fun isLocationPermissionGiven(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun doIfInParis(
        context: Context?, onPosAvailable: (loc: Location) -> Unit, onPosUnavailable: () -> Unit,
    ) {
        // Only a HomeActivity supplies the location client. A null or other context, a denied
        // permission, a failed task, a null result or a position outside parisEdges all end in
        // onPosUnavailable.
        if (context != null && context is HomeActivity && isLocationPermissionGiven(context)) {
            context.locationClient.lastLocation.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null && isPosInParis(task.result!!, context)) {
                    onPosAvailable(task.result!!)
                } else {
                    onPosUnavailable()
                    Log.d("MapUtils", "doIfInParis: posunavaiblel1")
                }
            }
        } else {
            onPosUnavailable()
            Log.d("MapUtils", "doIfInParis: posunavaiblel2")
        }
    }
}
