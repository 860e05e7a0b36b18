// Stand-in for the Google Maps library's Marker (play-services-maps needs Google Play services and
// is kept off the class path).
package com.google.android.gms.maps.model

import android.view.View
import android.widget.ImageView

/**
 * A pin on the map, shown by [view]: a clickable ImageView child of the MapView whose tag is this
 * marker and whose content description is "latitude,longitude". Markers are equal only to
 * themselves.
 */
class Marker internal constructor(val position: LatLng, val view: ImageView) {

    var tag: Any? = null

    var alpha: Float
        get() = view.alpha
        set(value) { view.alpha = value }

    var zIndex: Float
        get() = view.translationZ
        set(value) { view.translationZ = value }

    var isVisible: Boolean
        get() = view.visibility == View.VISIBLE
        set(value) { view.visibility = if (value) View.VISIBLE else View.GONE }

    fun setIcon(icon: BitmapDescriptor?) {
        view.setImageResource(icon?.resourceId ?: 0)
    }
}
