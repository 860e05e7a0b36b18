// Stand-in for the Google Maps library's MapStyleOptions (play-services-maps needs Google Play
// services and is kept off the class path).
package com.google.android.gms.maps.model

import android.content.Context

/**
 * A map style as its JSON text.
 */
class MapStyleOptions(val json: String) {

    companion object {
        /**
         * Reads the raw resource; a missing one throws Resources.NotFoundException.
         */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int) = MapStyleOptions(
            context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
        )
    }
}
