/*
 * Drives the search screen from the home screen. The tests pick years, choose a character from a
 * filtered list and type a query. They then read the request the loopback server records, and the
 * results page or no-result dialog that follows. Search parameters are compared as a whole map, so
 * an extra or missing parameter fails a test.
 */
package com.brirolia.app.screens

import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.brirolia.app.R
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.search.results.SearchResultsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Search. */
class SearchTest : ScreenTestBase() {

    /**
     * Taps the row of the years list whose text is [year], scrolling until it is found.
     */
    private fun year(year: String) = tap(row(find(R.id.years_recyclerview), year))

    @Test
    fun searchByTextCharacterAndYearOpensTheResults() {
        home = startHome()
        server.requests.clear()
        tap(find(R.id.search))
        year("1793")
        // By this point the screen has requested /search_data.
        assertTrue(server.requests.any { it.path == "/search_data" })
        tap(find(R.id.who_input))
        tap(row(find(R.id.recycler_view), "Louis XVI"))
        assertEquals("Louis XVI", text(R.id.who_input))
        find<EditText>(R.id.what_input).setText("square")
        tap(find(R.id.button_search))
        assertTrue(idleUntil { frames(); top(home) is SearchResultsFragment })
        // The map holds the typed query, personage_id 4 for the picked character, the year as
        // dates[0], and the locale.
        assertEquals(mapOf("query" to "square", "personage_id" to "4", "dates[0]" to "1793", "locale" to "en_EN"),
            server.requests.single { it.path == "/search" }.params)
        assertEquals("2 results", text(R.id.title))
        // The subtitle joins the query, the character and the year after the search_looked_for
        // text.
        assertEquals("${string("search_looked_for")} square and Louis XVI in 1793.", text(R.id.subtitle))
        assertTrue(texts(screen).containsAll(listOf("Louis XVI", "Concorde Square")))
    }

    @Test // the character picker restored after the app was killed in the background
    fun characterPickerRestoredAfterTheAppWasKilled() {
        home = startHome()
        tap(find(R.id.search))
        tap(find(R.id.who_input))
        // The state is saved and sent through a Parcel, as when the process is killed, and a new
        // HomeActivity is built from the bundle read back.
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, it) }
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup(parcel.readBundle(app.classLoader)).get()
        // row fails unless the restored character picker lists the character again.
        row(find(R.id.recycler_view), "Louis XVI")
    }

    @Test // from the district list; no character matches; years in their order; no result; reset
    fun searchWithoutResultShowsTheDialogAndResetClears() {
        home = startHome()
        tap(find(R.id.toolbar_right_button))
        tap(find(R.id.search))
        year("1793")
        tap(find(R.id.who_input))
        // zz matches no character, so the no-match label shows and the list is empty.
        find<EditText>(R.id.search_input).setText("zz")
        frames()
        assertEquals(View.VISIBLE, find<View>(R.id.no_match_label).visibility)
        assertEquals(0, find<RecyclerView>(R.id.recycler_view).childCount)
        tap(find(R.id.toolbar_left_button))
        year("1789")
        find<EditText>(R.id.what_input).setText("zzz")
        server.requests.clear()
        tap(find(R.id.button_search))
        assertTrue(idleUntil { shownDialog() != null })
        // Years are sent in the order picked, 1793 then 1789, as dates[0] and dates[1]; with no
        // character chosen there is no personage_id.
        assertEquals(mapOf("query" to "zzz", "dates[0]" to "1793", "dates[1]" to "1789", "locale" to "en_EN"),
            server.requests.single { it.path == "/search" }.params)
        assertTrue(texts(shownDialog()!!.window!!.decorView).containsAll(listOf(string("search_no_results_title"), string("search_no_results"))))
        shownDialog()!!.dismiss()
        // Reset empties the query and then disables itself.
        tap(find(R.id.button_reset))
        assertEquals("", text(R.id.what_input))
        assertFalse(find<View>(R.id.button_reset).isEnabled)
    }
}
