/*
 * Puts a Google Map marker on every district and every POI, and keeps track of the tapped marker
 * and its bottom panel. The constructor tags each marker with its model, so the click listener can
 * send districts to setDistrictSelection and POIs to setPoiSelection. Crossing zoom 13 swaps which
 * marker set is visible and clears the selection, but only when the owner calls
 * onCameraMoveListener, since this class never registers it. The selection fields (current model,
 * marker, polygon and bottom fragment) are shared by the select and remove methods.
 */
package com.brirolia.app.presentation.features.home.map

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.utils.TagsUtils

class MapMarkersManager(
    private val context: Context,
    districts: List<District>,
    private val googleMap: GoogleMap,
    private val fragmentManager: FragmentManager,
    private val favsViewModel: FavoritesSharedViewModel
) {
    /**
     * Kept so whole sets can be dimmed, shown or hidden when the zoom or selection changes.
     */
    private val districtMarkers = mutableListOf<Marker>()
    private val poiMarkers = mutableListOf<Marker>()

    /**
     * At most one of these is expected to be set; a map click clears the district one first.
     */
    private var currentDistrict: District? = null
    private var currentPoi: POI? = null

    /**
     * Holds the selected marker of either kind, so its icon, alpha and zIndex can be restored when
     * the selection changes.
     */
    private var currentMarker: Marker? = null
    private var currentSelectedDistrictPolygon: Polygon? = null

    private var currentBottomSheetFragment: Fragment? = null

    /**
     * The last zoom seen, so camera moves only act when they cross the threshold: 12.5 to 13.2
     * swaps sets, but 13.2 to 14 does nothing.
     */
    private var currentZoomLevel = googleMap.cameraPosition.zoom

    init {
        districts.forEach { district ->
            googleMap.addMarker(initDistrictMarker(district))?.let {
                it.tag = district
                districtMarkers.add(it)
            }
            createPoiMarkers(googleMap, district)
        }
        // Returning true consumes the click, so the map skips its default centering and info
        // window.
        googleMap.setOnMarkerClickListener {
            onMarkerClick(it)
            true
        }
        googleMap.setOnMapClickListener {
            when {
                currentDistrict != null -> removeDistrictSelection()
                currentPoi != null -> removePoiSelection()
            }
        }

        // POI markers are created hidden, so they appear at start only when the initial zoom is
        // above the threshold, in place of the district markers.
        if (googleMap.cameraPosition.zoom > CUSTOM_MARKER_ZOOM_MIN_LEVEL) {
            // POI markers start hidden, so this swap is needed when the map opens already zoomed
            // in.
            hideDistrictMarkers()
            showPoiMarkers()
        }
    }

    private fun onMarkerClick(marker: Marker) {
        currentMarker?.let {
            it.zIndex = 0f // bring back the previously selected marker in the initial z level
        }
        marker.zIndex = 1f // make the new selected marker on above the others

        val tag = marker.tag
        // Markers with any other tag are ignored.
        when(tag) {
            is District -> setDistrictSelection(tag, marker)
            is POI -> setPoiSelection(tag, marker)
        }
    }

    fun onCameraMoveListener(googleMap: GoogleMap) {
        val newZoomLevel = googleMap.cameraPosition.zoom
        when {
            // Zooming in past 13 drops any district selection, because its marker is now hidden.
            newZoomLevel > CUSTOM_MARKER_ZOOM_MIN_LEVEL && currentZoomLevel <= CUSTOM_MARKER_ZOOM_MIN_LEVEL -> {
                hideDistrictMarkers()
                showPoiMarkers()
                removeDistrictSelection()
            }
            newZoomLevel <= CUSTOM_MARKER_ZOOM_MIN_LEVEL && currentZoomLevel > CUSTOM_MARKER_ZOOM_MIN_LEVEL -> {
                // The selection is cleared before the POI markers are hidden, while the selected
                // marker still gets its icon restored.
                removePoiSelection()
                hidePoiMarkers()
                showDistrictMarkers()
            }
        }
        currentZoomLevel = newZoomLevel
    }

    private fun initDistrictMarker(district: District) = MarkerOptions()
        .position(district.location)
        .icon(BitmapDescriptorFactory.fromResource(districtDrawableRes))

    private fun createPoiMarkers(googleMap: GoogleMap, district: District) {
        district.pois.forEach { poi ->
            googleMap.addMarker(initPoiMarker(poi))?.let {
                it.tag = poi
                poiMarkers.add(it)
            }
        }
    }

    private fun initPoiMarker(poi: POI) = MarkerOptions()
        .position(poi.location)
        .icon(getPoiBmp(poi, false))
        .visible(false)

    /**
     * Chooses one of four icons from two flags: selected or not, and whether favsViewModel marks
     * the POI as a favorite at the time of the call.
     */
    private fun getPoiBmp(poi: POI, selected: Boolean): BitmapDescriptor {
        val bmpRes = when(selected) {
            true -> if(favsViewModel.isPoiFav(poi.id)) {
                poiSelectedFavoriteDrawableRes
            } else {
                poiSelectedDrawableRes
            }
            false -> if(favsViewModel.isPoiFav(poi.id)) {
                poiFavoriteDrawableRes
            } else {
                poiDrawableRes
            }
        }
        return BitmapDescriptorFactory.fromResource(bmpRes)
    }

    private fun setDistrictSelection(district: District, newMarker: Marker) {
        // A second tap on the selected district returns before the event is logged again.
        if (district == currentDistrict)
            return // already selected, do nothing

        TagsUtils.registerEventSelectDistrict(district.id)

        // The first selection dims every district marker to 0.7; later ones only have to dim the
        // previous marker, since the rest are already dimmed.
        if (currentDistrict == null) {
            // show / hide markers according to the selection (districts only)
            for (marker: Marker in districtMarkers) {
                marker.alpha = ALPHA_NON_SELECTED
            }
        } else {
            // replace the previous selection
            currentMarker?.alpha = ALPHA_NON_SELECTED
            currentMarker?.setIcon(BitmapDescriptorFactory.fromResource(districtDrawableRes))

            // remove previous selection polygon (districts only)
            currentSelectedDistrictPolygon?.remove()

            removeBottomFragment()
        }

        // set new selection
        this.currentDistrict = district

        // Shades the district's edges in the primary light color without a border; the polygon is
        // kept so it can be removed later.
        currentSelectedDistrictPolygon = googleMap.addPolygon(newPolygon(district))

        newMarker.alpha = ALPHA_SELECTED
        newMarker.setIcon(BitmapDescriptorFactory.fromResource(districtSelectedDrawableRes))
        currentMarker = newMarker

        showBottomFragment(MapDistrictBottomSheetFragment.newInstance(district))
    }

    private fun newPolygon(district: District) = PolygonOptions()
        .addAll(district.edges)
        .fillColor(
            ResourcesCompat.getColor(context.resources, R.color.colorPrimaryLight, context.theme)
        )
        .strokeWidth(0f)

    private fun setPoiSelection(poi: POI, marker: Marker) {
        if (poi == currentPoi)
            return // already selected, do nothing

        TagsUtils.registerEventSelectPoi(poi.id)

        // When no POI was selected, any open panel, such as a district's, is closed first.
        if (currentPoi != null) {
            // replace the previously selected POI marker
            currentMarker?.setIcon(currentPoi?.let { getPoiBmp(it, false) })
        } else {
            removeBottomFragment()
        }

        // set new selection
        this.currentPoi = poi
        marker.setIcon(getPoiBmp(poi, true))
        currentMarker = marker

        showBottomFragment(MapPoiBottomSheetFragment.newInstance(poi))
    }

    /**
     * Public so the owner can clear it too; it does nothing when no POI is selected.
     */
    fun removePoiSelection() {
        if (currentPoi != null) {
            currentMarker?.setIcon(currentPoi?.let { getPoiBmp(it, false) })
            currentMarker = null
            currentPoi = null
            removeBottomFragment()
        }
    }

    fun removeDistrictSelection() {
        for (marker: Marker in districtMarkers) {
            // Alpha is reset on every district marker even when nothing was selected, which undoes
            // the dimming done on the first selection.
            marker.alpha = 1f
        }
        if (currentDistrict != null) {
            currentMarker?.setIcon(BitmapDescriptorFactory.fromResource(districtDrawableRes))
            currentMarker = null

            currentSelectedDistrictPolygon?.remove()
            currentSelectedDistrictPolygon = null

            currentDistrict = null

            removeBottomFragment()
        }
    }

    /**
     * Only one panel is kept: any previous one is removed before the new one is added.
     */
    private fun showBottomFragment(fragment: Fragment) {
        if(currentBottomSheetFragment != null) {
            removeBottomFragment()
        }
        this.currentBottomSheetFragment = fragment
        fragmentManager.beginTransaction().let {
            it.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            // add, not replace, so the map stays under the panel in map_layout.
            it.add(R.id.map_layout, fragment, "bottom_fragment_tag")
            it.commit()
        }
    }

    private fun removeBottomFragment() {
        // Removal runs only if a panel is tracked; the field is cleared in any case.
        currentBottomSheetFragment?.let {
            fragmentManager.beginTransaction().let { fragmentTransaction ->
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                fragmentTransaction.remove(it)
                fragmentTransaction.commit()
            }
        }
        currentBottomSheetFragment = null
    }

    private fun hideDistrictMarkers() {
        for (marker: Marker in districtMarkers) {
            marker.isVisible = false
        }
    }

    private fun showDistrictMarkers() {
        for (marker: Marker in districtMarkers) {
            marker.isVisible = true
        }
    }

    private fun hidePoiMarkers() {
        for (marker: Marker in poiMarkers) {
            marker.isVisible = false
        }
    }

    private fun showPoiMarkers() {
        for (marker: Marker in poiMarkers) {
            marker.isVisible = true
        }
    }

    companion object {
        /**
         * Dimming unselected district markers makes the selected one stand out.
         */
        private const val ALPHA_SELECTED = 1.0f
        private const val ALPHA_NON_SELECTED = .7f

        // above this zoom level, POI markers are shown instead of district markers
        private const val CUSTOM_MARKER_ZOOM_MIN_LEVEL = 13f

        /**
         * The selected-district icon is the same drawable as the unselected POI icon.
         */
        private val districtDrawableRes = R.drawable.map_pinbleusmall_png
        private val districtSelectedDrawableRes = R.drawable.map_pinmediummulti_png

        private val poiDrawableRes = R.drawable.map_pinmediummulti_png
        private val poiFavoriteDrawableRes = R.drawable.map_pinmediumfavorismulti_png
        private val poiSelectedDrawableRes = R.drawable.map_pinmediumvert_png
        private val poiSelectedFavoriteDrawableRes = R.drawable.map_pinmediumfavorisvert_png
    }
}
