/*
 * Checks the chronology screen opened from the home menu: its year tabs, jumping to a year by its
 * tab, and what a tap on an event does, depending on its link. The list nests one RecyclerView per
 * year, so event first finds the year row holding a text and then the event row inside it. An
 * event linked to a district loads it from /districts/get, one linked to a POI loads it from
 * /pois/get, and one without a link hides its link icon and leaves the chronology on top.
 */
package com.brirolia.app.screens

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.presentation.features.chronology.ChronologyFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Chronology. */
class ChronologyTest : ScreenTestBase() {

    /** The event row that shows [text], in its year's row. */
    private fun event(text: String): View = row(views(row(find(R.id.recycler_view), text), RecyclerView::class.java).single(), text)

    @Test
    fun yearTabsAndALinkedEventOpensItsDistrict() {
        home = startHome()
        openMenu(R.id.chronology_title)
        val list = find<RecyclerView>(R.id.recycler_view)
        event("Storming of the Bastille")
        val tabs = find<TabLayout>(R.id.tab_layout)
        // The tabs list each year once, in ascending order.
        assertEquals(listOf("1789", "1792", "1793", "1794", "1871"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The 1871 row starts out of view, below the rows first laid out.
        assertFalse(texts(list).contains("1871"))
        tabs.getTabAt(4)!!.select()
        // Twenty frames let the scroll to that year settle before its row is checked.
        frames(20)
        assertTrue(texts(list).contains("1871"))
        server.requests.clear()
        tap(event("Storming of the Bastille"))
        // The district page appears only after the server answers, so the check polls, running
        // frames on each turn.
        assertTrue(idleUntil { frames(); texts(screen).contains("The Marais") })
        assertTrue(server.requests.any { it.path == "/districts/get" && it.params["id"] == "1" })
    }

    @Test // an event that links only a POI, an event that links nothing
    fun poiEventOpensThePoiAndAnUnlinkedEventNothing() {
        home = startHome()
        openMenu(R.id.chronology_title)
        val unlinked = event("Abolition of the monarchy")
        assertEquals(View.GONE, unlinked.findViewById<View>(R.id.link).visibility)
        tap(unlinked)
        frames()
        assertTrue(top(home) is ChronologyFragment)
        tap(event("Storming of the Tuileries palace"))
        assertTrue(idleUntil { frames(); texts(screen).contains("Tuileries Garden") })
        // Event to POI 30 goes through /pois/get with that id.
        assertTrue(server.requests.any { it.path == "/pois/get" && it.params["id"] == "30" })
    }
}
