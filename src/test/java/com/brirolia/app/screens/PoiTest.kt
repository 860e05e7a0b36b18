/*
 * Checks the POI detail page: the parts it shows, its map marker and route intent, the link back
 * to its district, and opening a suggested POI online and offline. openBastille opens district 1
 * and taps the first row of its POI list, which the assertions expect to be Bastille Square. The
 * local text helper returns null for a view that is not shown, so a hidden section compares equal
 * to null.
 */
package com.brirolia.app.screens

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.google.android.gms.maps.model.LatLng
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** POI page. */
class PoiTest : AppTestBase() {

    private fun openBastille(home: HomeActivity): View {
        openDistrict(home, 1)
        // Row 0 is taken without waiting or scrolling, so the district's first POI must already be
        // laid out.
        tap(top(home)!!.requireView().findViewById<RecyclerView>(R.id.pois_recyclerview).getChildAt(0))
        return (top(home) as POIDetailFragment).requireView()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()

    @Test
    fun poiPageShowsItsPartsDirectionsAndDistrictLink() {
        val home = startHome()
        val root = openBastille(home)
        assertEquals("Bastille Square", text(root, R.id.name))
        assertTrue(texts(root.findViewById(R.id.dynamic_views_layout)).contains("The fortress"))
        assertEquals(APTextManager.getString("poi_more_title"), text(root, R.id.more_title))
        assertTrue(texts(root.findViewById(R.id.dynamic_views_layout_more))[0].startsWith("Stones of the fortress"))
        assertEquals(APTextManager.getString("poi_suggest_title"), text(root, R.id.suggestion_title))
        assertEquals("Sully Mansion", text(root, R.id.suggestion_name))
        // The page's map holds exactly one marker, at the POI's coordinates.
        assertEquals(listOf(LatLng(48.8532, 2.3692)), map(root).markers.map { it.position })
        assertEquals(APTextManager.getString("itinerary"), text(root, R.id.button_route))
        tap(root.findViewById(R.id.button_route))
        val route = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, route.action)
        // The route button starts a navigation intent with the POI's latitude and longitude.
        assertEquals("google.navigation:q=48.8532,2.3692", route.dataString)
        tap(root.findViewById(R.id.district_name))
        assertEquals("The Marais", text((top(home) as DistrictDetailFragment).requireView(), R.id.name))
    }

    @Test
    fun suggestionLoadsPoiByIdAndOfflineShowsErrorAndGoesBack() {
        val home = startHome()
        server.requests.clear()
        tap(openBastille(home).findViewById(R.id.suggest_card))
        val sully = top(home) as POIDetailFragment
        assertTrue(idleUntil { text(sully.requireView(), R.id.name) == "Sully Mansion" })
        // The suggested POI is fetched by its id from /pois/get with the app locale, and nothing
        // else in the parameters.
        assertTrue(server.requests.any { it.path == "/pois/get" && it.params == mapOf("id" to "11", "locale" to "en_EN") })
        // This POI has no extra section, so its title is hidden and the helper returns null.
        assertEquals(null, text(sully.requireView(), R.id.more_title))
        assertEquals("Place des Vosges", text(sully.requireView(), R.id.suggestion_name))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        tap(sully.requireView().findViewById(R.id.suggest_card))
        assertTrue(idleUntil { texts(home.window.decorView).contains(APTextManager.getString("error_occurred")) })
        // One more second lets the failed load finish its handling; the suggestion page must then
        // be back on top.
        advance(1)
        assertTrue(top(home) === sully)
        // Exactly two POI pages, Bastille and the suggestion, are left in the fragment manager
        // after the failure.
        assertEquals(2, home.supportFragmentManager.fragments.count { it is POIDetailFragment })
    }
}
