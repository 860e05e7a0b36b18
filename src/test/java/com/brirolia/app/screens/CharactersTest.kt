/*
 * Drives the characters screen from the home menu as a user would. The first test checks that the
 * list loads from /personages/, grouped by section with a count. It then scrolls by a touch on the
 * list's corner, filters by name, and opens a character page and one of its places. The second
 * test checks that a filter with no match empties the list and that clearing it brings back all
 * six characters.
 */
package com.brirolia.app.screens

import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Characters. */
class CharactersTest : ScreenTestBase() {

    /**
     * Reads the names of the rows laid out now, in display order; rows scrolled out of the list
     * are not children, so they are left out.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    @Test
    fun charactersBySectionWithIndexFilterAndPage() {
        home = startHome()
        // Cleared so that the /personages/ check below only sees requests made after the screen
        // opened.
        server.requests.clear()
        openMenu(R.id.characters_title)
        val list = find<RecyclerView>(R.id.recycler_view)
        row(list, "Maximilien de Robespierre")
        assertTrue(server.requests.any { it.path == "/personages/" })
        assertTrue(texts(screen).containsAll(listOf("Revolutionaries", "6 characters")))
        // A single touch at the list's bottom-right corner, where the section index sits, should
        // bring the last section, Paris Commune, into view.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.width - 1f, list.height - 1f, 0))
        frames()
        assertTrue(texts(list).containsAll(listOf("Paris Commune", "Louise Michel")))
        find<EditText>(R.id.search).setText("lou")
        frames()
        // The filter lou matches regardless of case, so both Louis XVI and Louise Michel stay, and
        // the subtitle count follows them.
        assertEquals(listOf("Louis XVI", "Louise Michel"), names(list))
        assertEquals("2 characters", text(R.id.subtitle))
        tap(row(list, "Louis XVI").findViewById(R.id.card_view))
        frames()
        assertEquals("King of France, 1754-1793", text(R.id.function))
        assertTrue(texts(find(R.id.dynamic_views_layout)).single().startsWith("The last king of the Ancien Régime."))
        tap(row(find(R.id.pois_recyclerview), "Concorde Square"))
        frames()
        assertEquals("Concorde Square", text(R.id.name))
    }

    @Test // a name filter that matches nothing, then cleared
    fun nameFilterWithoutMatchShowsNoneUntilCleared() {
        home = startHome()
        openMenu(R.id.characters_title)
        val list = find<RecyclerView>(R.id.recycler_view)
        row(list, "Louis XVI")
        find<EditText>(R.id.search).setText("zzz")
        frames()
        assertEquals(emptyList<String>(), names(list))
        // For zero matches the subtitle uses the singular form, 0 character.
        assertEquals("0 character", text(R.id.subtitle))
        find<EditText>(R.id.search).setText("")
        frames()
        assertEquals("6 characters", text(R.id.subtitle))
        assertEquals("Maximilien de Robespierre", names(list).first())
    }
}
