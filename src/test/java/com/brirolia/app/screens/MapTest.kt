/*
 * Tests the home map. District markers come from the server's /districts/ answer, POI markers show
 * only above zoom 13 while district markers hide there, and the camera is kept within bounds and
 * above a minimum zoom. It also taps markers to follow the sheets to district and POI pages,
 * checks that back restores the camera and markers, and covers centring on the device inside
 * Paris, outside it and with the permission denied. One test lets the districts arrive while the
 * list covers the map, then saves the activity's state.
 */
package com.brirolia.app.screens

import android.Manifest
import android.app.Activity
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.data.model.POI
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Districts on the map, picking a marker, centring the map on me. */
class MapTest : AppTestBase() {

    /**
     * Markers are told apart by their tag, a District or a POI object.
     */
    private fun districtMarkers(map: GoogleMap) = map.markers.filter { it.tag is District }
    private fun poiMarkers(map: GoogleMap) = map.markers.filter { it.tag is POI }
    /**
     * Moves the camera at once, then idles so the app's camera listeners update which markers are
     * visible.
     */
    private fun zoom(map: GoogleMap, zoom: Float, at: LatLng = map.cameraPosition.target) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, zoom)); idle()
    }

    /**
     * Gives a sheet text only while it is shown, else null, so a hidden sheet compares as null.
     */
    private fun sheetText(home: HomeActivity, id: Int) =
        home.findViewById<View>(R.id.map_layout).findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun districtMarkersComeFromServerAndPoiMarkersAboveZoom13() {
        server.requests.clear()
        val map = map(startHome())
        // The districts request carries the locale, here en_EN.
        assertTrue(server.requests.any { it.path == "/districts/" && it.params["locale"] == "en_EN" })
        assertEquals(listOf("The Marais", "Cité Island", "Louvre and Tuileries", "Montmartre hill"),
            districtMarkers(map).filter { it.isVisible }.map { (it.tag as District).name })
        assertEquals(10, poiMarkers(map).size)
        assertTrue(poiMarkers(map).none { it.isVisible })
        zoom(map, 14f)
        // At zoom 14 the two kinds swap: all POIs are visible and no districts.
        assertTrue(poiMarkers(map).all { it.isVisible } && districtMarkers(map).none { it.isVisible })
    }

    @Test
    fun districtsArriveWhileTheListCoversTheMapThenTheStateIsSaved() {
        startLauncher<Activity>()
        advance(3)
        lateinit var home: HomeActivity
        // The districts call is held while the list replaces the map, so its answer arrives with
        // the map not on top; saving state afterwards must not throw.
        slowNetwork {
            home = launch<HomeActivity>(nextStarted()!!).get()
            tap(home.findViewById(R.id.toolbar_right_button))
        }
        assertTrue(idleUntil { texts(home.window.decorView).contains("The Marais") })
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, Bundle())
    }

    @Test
    fun markerThresholdIsAbove13AndCameraStaysInParis() {
        val map = map(startHome())
        // Exactly 13 still shows districts, while 13.01 switches to POIs, so the threshold is
        // strictly above 13.
        zoom(map, 13f)
        assertTrue(poiMarkers(map).none { it.isVisible } && districtMarkers(map).all { it.isVisible })
        zoom(map, 13.01f)
        assertTrue(poiMarkers(map).all { it.isVisible })
        zoom(map, 12f)
        assertTrue(poiMarkers(map).none { it.isVisible } && districtMarkers(map).all { it.isVisible })
        // A target outside the allowed area is clamped, so London at zoom 15 ends at 48.9015,
        // 2.225.
        zoom(map, 15f, LatLng(51.5, -0.12))
        assertEquals(LatLng(48.9015, 2.225), map.cameraPosition.target)
        // Zoom 5 is raised to 11.99, and this target is clamped too.
        zoom(map, 5f, LatLng(48.7, 2.6))
        assertEquals(LatLng(48.817, 2.469), map.cameraPosition.target)
        assertEquals(11.99f, map.cameraPosition.zoom)
    }

    @Test
    fun tapDistrictMarkerShowsSheetThenDistrictPage() {
        val home = startHome()
        // The first district marker is The Marais, in server order.
        tap(districtMarkers(map(home))[0].view)
        assertEquals("The Marais", sheetText(home, R.id.name))
        assertEquals("3 " + APTextManager.getString("pois"), sheetText(home, R.id.poi_count))
        tap(home.findViewById(R.id.touch_area))
        val page = top(home) as DistrictDetailFragment
        assertEquals("The Marais", page.requireView().findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun backFromDistrictPageRestoresMapMarkersAndCamera() {
        val home = startHome()
        // The camera set before the district page opens must come back unchanged after back, with
        // all four district markers fully opaque and no sheet shown.
        zoom(map(home), 12.5f, LatLng(48.86, 2.35))
        tap(districtMarkers(map(home))[2].view)
        tap(home.findViewById(R.id.touch_area))
        home.onBackPressed()
        idle()
        val map = map(home)
        assertEquals(LatLng(48.86, 2.35), map.cameraPosition.target)
        assertEquals(12.5f, map.cameraPosition.zoom)
        assertEquals(4, districtMarkers(map).count { it.isVisible && it.alpha == 1f })
        assertNull(sheetText(home, R.id.name))
    }

    @Test
    fun poiSheetOpensPoiPageAndSelectionClearsOnMapTapOrZoomOut() {
        // At Bastille Square, so that POI's sheet shows here_you_are instead of a distance.
        locate(48.8532, 2.3692)
        val home = startHome()
        val map = map(home)
        zoom(map, 14f)
        tap(poiMarkers(map).first { (it.tag as POI).id == 41 }.view)
        assertEquals("Place du Tertre", sheetText(home, R.id.poi_name))
        assertEquals("Montmartre hill", sheetText(home, R.id.district_name))
        // A tap on the map background clears the POI selection.
        tap(home.findViewById(R.id.map))
        assertNull(sheetText(home, R.id.poi_name))
        tap(poiMarkers(map)[0].view)
        // Zooming out to 12, where POI markers hide, clears it as well.
        zoom(map, 12f)
        assertNull(sheetText(home, R.id.poi_name))
        // A selected district draws one outline polygon; zooming in past 13 drops both the
        // selection and the polygon.
        tap(districtMarkers(map)[1].view)
        assertEquals(1, map.polygons.size)
        zoom(map, 14f)
        assertNull(sheetText(home, R.id.name))
        assertTrue(map.polygons.isEmpty())
        tap(poiMarkers(map)[0].view)
        assertEquals(APTextManager.getString("here_you_are"), sheetText(home, R.id.distance))
        tap(poiMarkers(map).last().view)
        // The last POI is 4.3 km from the location set above.
        assertEquals("4.3 km", sheetText(home, R.id.distance))
        tap(poiMarkers(map)[0].view)
        // The white area of the POI sheet opens the POI page.
        tap(home.findViewById(R.id.white_bg_and_touch_area))
        val page = top(home) as POIDetailFragment
        assertEquals("Bastille Square", page.requireView().findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun centreOnMeZoomsOnMyPositionInParis() {
        // Inside Paris, so centring moves the camera there at zoom 15.
        locate(48.8566, 2.3522)
        val home = startHome()
        tap(home.findViewById(R.id.button_center))
        assertEquals(LatLng(48.8566, 2.3522), map(home).cameraPosition.target)
        assertEquals(15f, map(home).cameraPosition.zoom)
    }

    @Test
    fun centreOnMeShowsOutsideOrDisabledDialog() {
        // Outside Paris, so centring shows the outside dialog and leaves the zoom at 11.99.
        locate(51.5, -0.12)
        var home = startHome()
        tap(home.findViewById(R.id.button_center))
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains(APTextManager.getString("map_center_outside_title")))
        assertEquals(11.99f, map(home).cameraPosition.zoom)
        shownDialog()!!.dismiss()
        // With the permission denied, the relaunched home asks for it; answering denied makes
        // centring show the disabled dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        home = startHome()
        val asked = shadowOf(home).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        tap(home.findViewById(R.id.button_center))
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains(APTextManager.getString("map_center_disabled_text")))
    }
}
