/*
 * Covers the district list reached from the home map's toolbar, and the district page. The helpers
 * act on real views: openList waits for rows to be laid out, pull fakes a downward drag on the
 * SwipeRefreshLayout and ends its spinner animation, and tapLastChar touches the last character of
 * a text. The tests check nearest-first order with a location and server order without one. They
 * also refresh online, offline and while leaving the screen, check that the chronology pager
 * recycles its page views, and check each part of a page, including its mini map.
 */
package com.brirolia.app.screens

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.brirolia.app.data.model.POI
import com.brirolia.app.presentation.features.discover.DiscoverFragment
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.home.map.MapFragment
import com.brirolia.app.presentation.features.html_views.HtmlViewFragment
import com.google.android.gms.maps.model.LatLng
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** District list and district page. */
class DistrictTest : AppTestBase() {

    /**
     * Maps each laid-out row to its view with the given id, in display order.
     */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id) }

    private fun openList(home: HomeActivity): RecyclerView {
        // The right toolbar button of the map screen switches to the list, which becomes the top
        // fragment.
        tap(top(home)!!.requireView().findViewById(R.id.toolbar_right_button))
        val list = (top(home) as DiscoverFragment).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for at least two rows, so the callers' take(2) checks have data.
        idleUntil { list.childCount > 1 }
        return list
    }

    private fun pull(view: SwipeRefreshLayout) {
        // All events share one time, so the gesture reads as a single drag.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.width / 2f, y, 0))
        send(MotionEvent.ACTION_DOWN, 10f)
        // Ten moves of 40 px take the finger from y 10 to 410, a 400 px drag that is taken as long
        // enough to start a refresh.
        for (y in 1..10) send(MotionEvent.ACTION_MOVE, 10f + y * 40)
        send(MotionEvent.ACTION_UP, 410f)
        // One second of device time lets the release animation run.
        advance(1)
        val spinner = (0 until view.childCount).map { view.getChildAt(it) }.first { it !is RecyclerView }
        // The spinner is the child that is not the list; calling its onAnimationEnd by reflection
        // lets the layout finish starting the refresh, as it does when that animation ends on a
        // device.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    private fun tapLastChar(view: TextView) {
        val layout = view.layout
        // x is the left edge of the last character plus the left padding, plus 1 px to land inside
        // the glyph; for example, a glyph at 120 with 16 padding gives 137.
        val x = layout.getPrimaryHorizontal(view.text.length - 1) + view.totalPaddingLeft + 1
        // y is the top of that character's line plus the top padding and 1 px, so a wrapped last
        // line is hit as well.
        val y = layout.getLineTop(layout.getLineForOffset(view.text.length - 1)) + view.totalPaddingTop + 1f
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point make a tap, which a clickable span under that point
        // can handle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun districtListNearestFirstRefreshesAndOpensADistrict() {
        // Near Montmartre, so the list is sorted by distance from here and each row shows its
        // distance.
        locate(48.8867, 2.3431)
        val home = startHome()
        val list = openList(home)
        assertEquals(listOf("Montmartre hill", "Louvre and Tuileries"), rows(list, R.id.name).take(2).map { it.text.toString() })
        assertTrue(rows(list, R.id.distance).all { it.isShown })
        // The subtitle counts all districts and POIs: 4 and 10.
        assertEquals("4 districts, 10 " + APTextManager.getString("pois"), home.findViewById<TextView>(R.id.subtitle).text.toString())
        server.requests.clear()
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        pull(swipe)
        // Ends only when the refresh has asked the server again and the spinner has stopped.
        assertTrue(idleUntil { server.requests.any { it.path == "/districts/" } && !swipe.isRefreshing })
        tap(list.getChildAt(0))
        assertEquals("Montmartre hill", (top(home) as DistrictDetailFragment).requireView().findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun districtListOutsideParisKeepsServerOrderAndRefreshOfflineKeepsIt() {
        val home = startHome()
        val list = openList(home)
        assertEquals(listOf("The Marais", "Cité Island"), rows(list, R.id.name).take(2).map { it.text.toString() })
        // Without a location no distance is shown, and the server's order is kept.
        assertTrue(rows(list, R.id.distance).none { it.isShown })
        // With no active network, the refresh must end without changing the rows.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val swipe = list.parent as SwipeRefreshLayout
        pull(swipe)
        assertTrue(idleUntil { !swipe.isRefreshing })
        assertEquals("The Marais", rows(list, R.id.name)[0].text.toString())
        tap(home.findViewById(R.id.toolbar_right_button))
        assertTrue(top(home) is MapFragment)
    }

    @Test
    fun listLeftWhileItsRefreshRuns() {
        val home = startHome()
        val list = openList(home)
        // The refresh's call is held until the list has been left, so its answer comes back with
        // the list gone; the app must stay on the map.
        slowNetwork {
            pull(list.parent as SwipeRefreshLayout)
            tap(home.findViewById(R.id.toolbar_right_button))
        }
        assertTrue(top(home) is MapFragment)
    }

    @Test
    fun chronologyCarouselSwipedToItsEndAndBackKeepsOneViewAPage() {
        val pager = openDistrict(startHome(), 3).requireView().findViewById<ViewPager>(R.id.chronology_pager)
        assertEquals(4, pager.adapter!!.count)
        // Jumping to the last page and straight back, then idling, must leave two page views, the
        // current one and its neighbour, with none left from the far end.
        pager.setCurrentItem(3, false)
        pager.setCurrentItem(0, false)
        idle()
        assertEquals(2, pager.childCount)
    }

    @Test
    fun districtPageShowsItsParts() {
        val home = startHome()
        val page = openDistrict(home, 1)
        val root = page.requireView()
        assertEquals("The Marais", root.findViewById<TextView>(R.id.name).text.toString())
        assertTrue(root.findViewById<TextView>(R.id.description).text.contains("Home of aristocratic mansions"))
        val medias = texts(root.findViewById(R.id.dynamic_views_layout)).map { it.trim() }
        assertTrue(medias.toString(), medias.containsAll(listOf("An aristocratic district", "In the 17th century the nobility built its mansions here around the Place Royale.")))
        val caption = views(root, TextView::class.java).first { it.text.startsWith("The roofs of the Marais") }
        // The caption's last character opens the image credits dialog.
        tapLastChar(caption)
        assertEquals("Illustration : domaine public", shownDialog()!!.findViewById<TextView>(R.id.credentials).text.toString())
        shownDialog()!!.dismiss()
        assertEquals(4, root.findViewById<ViewGroup>(R.id.dynamic_views_layout).childCount)
        assertEquals(listOf("Bastille Square", "Sully Mansion", "Place des Vosges"),
            rows(root.findViewById(R.id.pois_recyclerview), R.id.title).map { it.text.toString() })
        // The mini map holds markers only for this district's POIs, in the same order as the rows.
        assertEquals(listOf(10, 11, 12), map(page.requireView()).markers.map { (it.tag as POI).id })
        assertEquals(1, root.findViewById<ViewPager>(R.id.chronology_pager).adapter!!.count)
        assertTrue(texts(root.findViewById(R.id.chronology_pager)).contains("14 July 1789"))
        tap(viewWithText(root, APTextManager.getString("district_bibliography")))
        assertTrue(top(home) is HtmlViewFragment)
    }

    @Test
    fun miniMapCentresOnMeInTheDistrictAndItsMarkerSelectsThePoiRow() {
        // Inside the Marais, so the mini map centres on the device rather than on the district.
        locate(48.858, 2.362)
        val home = startHome()
        val page = openDistrict(home, 1)
        val map = map(page.requireView())
        assertEquals(LatLng(48.858, 2.362), map.cameraPosition.target)
        val list = page.requireView().findViewById<RecyclerView>(R.id.pois_recyclerview)
        // Tapping POI 12's marker moves Place des Vosges to the first row; with a location set,
        // every row shows its distance.
        tap(map.markers.first { (it.tag as POI).id == 12 }.view)
        idle()
        assertEquals("Place des Vosges", rows(list, R.id.title)[0].text.toString())
        assertTrue(rows(list, R.id.distance).all { it.isShown })
        tap(list.getChildAt(0))
        assertEquals("Place des Vosges", (top(home) as POIDetailFragment).requireView().findViewById<TextView>(R.id.name).text.toString())
    }
}
