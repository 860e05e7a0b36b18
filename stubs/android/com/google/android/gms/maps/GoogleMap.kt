// Stand-in for the Google Maps library's GoogleMap (play-services-maps needs Google Play services
// and is kept off the class path). It keeps what the app gives it and shows its markers as views
// of the MapView; polygons are kept, not drawn.
package com.google.android.gms.maps

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

/**
 * Points are placed with the Web Mercator projection: the whole world is 256 dp wide at zoom 0 and
 * doubles with each zoom level, and the camera target sits in the middle of the view.
 */
class GoogleMap internal constructor(private val mapView: MapView) {

    private val markerList = mutableListOf<Marker>()
    private val polygonList = mutableListOf<Polygon>()

    val markers: List<Marker> get() = markerList
    val polygons: List<Polygon> get() = polygonList

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var minZoom = 2f
        private set
    var cameraBounds: LatLngBounds? = null
        private set
    var style: MapStyleOptions? = null
        private set

    val uiSettings = UiSettings()

    /** Like the real map, it needs a location permission to be turned on. */
    var isMyLocationEnabled = false
        set(value) {
            if (value && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            ) throw SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
            field = value
        }

    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var cameraMoveListener: OnCameraMoveListener? = null

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val view = ImageView(mapView.context)
        val marker = Marker(options.position, view)
        view.tag = marker
        view.contentDescription = "${options.position.latitude},${options.position.longitude}"
        view.setOnClickListener { markerClickListener?.onMarkerClick(marker) }
        marker.setIcon(options.icon)
        marker.isVisible = options.visible
        mapView.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        markerList.add(marker)
        placeMarkers()
        return marker
    }

    fun addPolygon(options: PolygonOptions) =
        Polygon(options.points.toList(), options.fillColor, options.strokeWidth) { polygonList.remove(it) }
            .also { polygonList.add(it) }

    fun moveCamera(update: CameraUpdate) = moveTo(update.position)

    /** The stand-in does not animate: the camera goes there at once. */
    fun animateCamera(update: CameraUpdate) = moveTo(update.position)

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
        moveTo(cameraPosition)
    }

    /** The camera target is kept inside [bounds]; null lifts the limit. */
    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) {
        cameraBounds = bounds
        moveTo(cameraPosition)
    }

    /** Returns false when the style is not a JSON array; null clears the style. */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        this.style = style
        return style == null || runCatching { JSONArray(style.json) }.isSuccess
    }

    private fun moveTo(position: CameraPosition) {
        val target = cameraBounds?.let {
            LatLng(
                position.target.latitude.coerceIn(it.southwest.latitude, it.northeast.latitude),
                position.target.longitude.coerceIn(it.southwest.longitude, it.northeast.longitude)
            )
        } ?: position.target
        cameraPosition = CameraPosition(target, position.zoom.coerceAtLeast(minZoom))
        placeMarkers()
        cameraMoveListener?.onCameraMove()
    }

    internal fun onMapClick(x: Float, y: Float) {
        val scale = worldSize()
        val worldX = x - mapView.width / 2.0 + worldX(cameraPosition.target, scale)
        val worldY = y - mapView.height / 2.0 + worldY(cameraPosition.target, scale)
        val latitude = Math.toDegrees(atan(sinh(PI * (1 - 2 * worldY / scale))))
        mapClickListener?.onMapClick(LatLng(latitude, worldX / scale * 360.0 - 180.0))
    }

    /** Puts each marker's view with its bottom centre on the marker's position. */
    internal fun placeMarkers() {
        val scale = worldSize()
        for (marker in markerList) {
            val view = marker.view
            view.x = (worldX(marker.position, scale) - worldX(cameraPosition.target, scale) + mapView.width / 2.0 - view.width / 2.0).toFloat()
            view.y = (worldY(marker.position, scale) - worldY(cameraPosition.target, scale) + mapView.height / 2.0 - view.height).toFloat()
        }
    }

    private fun worldSize() = 256.0 * mapView.resources.displayMetrics.density * 2.0.pow(cameraPosition.zoom.toDouble())

    private fun worldX(point: LatLng, scale: Double) = (point.longitude + 180.0) / 360.0 * scale

    private fun worldY(point: LatLng, scale: Double): Double {
        val latitude = Math.toRadians(point.latitude.coerceIn(-85.0, 85.0))
        return (1 - ln(tan(latitude) + 1 / cos(latitude)) / PI) / 2 * scale
    }

    private fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(mapView.context, permission) == PackageManager.PERMISSION_GRANTED
}
