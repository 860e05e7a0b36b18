// Stand-in for the Google Maps library's MapView (play-services-maps needs Google Play services and
// is kept off the class path). It draws no tiles: each visible marker is a clickable ImageView
// child placed at its position, and a tap elsewhere on the view is a map click.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The map is made in [onCreate]; [getMapAsync] hands that same GoogleMap to each callback, posted
 * on the main looper.
 */
open class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var map: GoogleMap? = null
    private val callbacks = mutableListOf<OnMapReadyCallback>()
    private var tapX = Float.NaN
    private var tapY = Float.NaN

    init {
        setBackgroundColor(Color.rgb(232, 228, 216))
        // A tap that no marker takes is a map click at the tapped point (the centre when clicked
        // without a touch).
        setOnClickListener {
            map?.onMapClick(if (tapX.isNaN()) width / 2f else tapX, if (tapY.isNaN()) height / 2f else tapY)
            tapX = Float.NaN
            tapY = Float.NaN
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        map = GoogleMap(this)
        deliverMap()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        callbacks.add(callback)
        if (map != null) deliverMap()
    }

    private fun deliverMap() {
        Handler(Looper.getMainLooper()).post {
            val map = map ?: return@post
            while (callbacks.isNotEmpty()) callbacks.removeAt(0).onMapReady(map)
        }
    }

    /** The stand-in holds no resources, so these lifecycle calls have nothing to do. */
    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onSaveInstanceState(outState: Bundle) {}

    fun onDestroy() {
        map = null
        removeAllViews()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        tapX = event.x
        tapY = event.y
        return super.onTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        map?.placeMarkers()
    }
}
