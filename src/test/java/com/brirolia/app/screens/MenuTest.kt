/*
 * Checks, through HomeActivity under Robolectric, that each navigation menu entry puts its
 * fragment on top. It also checks how the close button and the toolbar title change the back
 * stack, and how the language picker behaves online and offline. The helpers read the top fragment
 * with top(home) and wait with idleUntil for a text to appear anywhere in the window. That covers
 * snackbars and texts that arrive from the server after the fragment is shown.
 */
package com.brirolia.app.screens

import android.content.Context
import android.view.View
import android.net.ConnectivityManager
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.brirolia.app.presentation.features.about.AboutFragment
import com.brirolia.app.presentation.features.characters.CharactersFragment
import com.brirolia.app.presentation.features.chronology.ChronologyFragment
import com.brirolia.app.presentation.features.discover.DiscoverFragment
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.favorites.FavoritesFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.home.map.MapFragment
import com.brirolia.app.presentation.features.html_views.HtmlViewFragment
import com.brirolia.app.presentation.features.navigation_menu.NavigationMenuFragment
import com.brirolia.app.presentation.features.partners.PartnersFragment
import com.brirolia.app.presentation.utils.LocaleManager
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Navigation menu and change language. */
class MenuTest : AppTestBase() {

    /**
     * Looks [id] up in the top fragment's view, so the toolbar used is the one of whatever section
     * is showing.
     */
    private fun button(home: HomeActivity, id: Int) = top(home)!!.requireView().findViewById<View>(id)
    private fun openMenu(home: HomeActivity) = tap(button(home, R.id.toolbar_left_button))
    /**
     * Searches every text under the window's decor view, not only the top fragment; callers assert
     * the result.
     */
    private fun shows(home: HomeActivity, text: String) = idleUntil { texts(home.window.decorView).contains(text) }

    @Test
    fun eachMenuEntryOpensItsSectionAndTheLogoGoesBackToTheMap() {
        val home = startHome()
        // Each triple holds a menu entry, the fragment class it must put on top, and a text that
        // proves the content arrived; news and bibliography both use HtmlViewFragment.
        val sections = listOf<Triple<Int, Class<out Fragment>, String>>(
            Triple(R.id.characters_title, CharactersFragment::class.java, "Maximilien de Robespierre"),
            Triple(R.id.chronology_title, ChronologyFragment::class.java, "1789"),
            Triple(R.id.news_title, HtmlViewFragment::class.java, APTextManager.getString("menu_news_title")),
            Triple(R.id.favorites, FavoritesFragment::class.java, APTextManager.getString("no_favorites_pois")),
            Triple(R.id.partners, PartnersFragment::class.java, "Carnavalet Museum"),
            Triple(R.id.about, AboutFragment::class.java, APTextManager.getString("about_title")),
            Triple(R.id.discover_title, MapFragment::class.java, APTextManager.getString("home_search_placeholder")),
            Triple(R.id.bibliography, HtmlViewFragment::class.java, APTextManager.getString("bibliography_title")))
        // Each pass reopens the menu from the section left by the previous pass, so the entries
        // are also tested from within one another, the map included.
        for ((entry, section, text) in sections) {
            openMenu(home)
            assertTrue(top(home) is NavigationMenuFragment)
            tap(home.findViewById(entry))
            assertEquals(section, top(home)!!.javaClass)
            assertTrue(text, shows(home, text))
        }
        // Tapping the toolbar title from the bibliography page returns to the map and removes
        // every HtmlViewFragment opened before.
        tap(button(home, R.id.toolbar_title))
        assertTrue(top(home) is MapFragment)
        assertTrue(home.supportFragmentManager.fragments.none { it is HtmlViewFragment })
    }

    @Test
    fun menuCloseKeepsTheSectionAndLogoPopsTheWholeStack() {
        val home = startHome()
        // The right toolbar button on the map opens the district list.
        tap(button(home, R.id.toolbar_right_button))
        assertTrue(top(home) is DiscoverFragment)
        openMenu(home)
        // Closing the menu must leave the section that was under it.
        tap(home.findViewById(R.id.button_close))
        assertTrue(top(home) is DiscoverFragment)
        assertTrue(idleUntil { texts(home.window.decorView).contains("The Marais") })
        // The tap goes to the label's grandparent, the view that takes clicks for a district
        // entry.
        tap(viewWithText(home.window.decorView, "The Marais").parent.parent as View)
        assertTrue(top(home) is DistrictDetailFragment)
        tap(button(home, R.id.toolbar_title))
        assertTrue(top(home) is MapFragment)
        // The title pops the whole back stack, not only the district page.
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun sectionsLeftBeforeTheirListsArrive() {
        val home = startHome()
        slowNetwork {
            // Each section is left for the next one while its request is still pending; once all
            // have settled, only the last, About, may be on top.
            for (entry in listOf(R.id.characters_title, R.id.chronology_title, R.id.favorites, R.id.partners, R.id.about)) {
                openMenu(home)
                tap(home.findViewById(entry))
            }
        }
        assertTrue(top(home) is AboutFragment)
    }

    @Test
    fun languagePickerSavesTheLocaleAndConfirms() {
        val home = startHome()
        openMenu(home)
        val picker = home.findViewById<Spinner>(R.id.language_picker)
        // The picker is filled once the languages arrive; two entries are expected, with English
        // selected.
        assertTrue(idleUntil { picker.adapter?.count == 2 })
        assertEquals("English", picker.selectedItem)
        // Choosing index 0 must store fr_FR both in LocaleManager and under shared_pref_locale,
        // and open a dialog with the French confirmation text.
        picker.setSelection(0)
        idle()
        assertEquals("fr_FR", LocaleManager.getLocale())
        assertEquals("fr_FR", app.sharedPreferences.getString("shared_pref_locale", null))
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains(APTextManager.getString("change_language_text_fr_FR")))
    }

    @Test
    fun languagesOfflineShowNoConnectionSnackbar() {
        val home = startHome()
        // Clearing the active network before the menu opens makes the app offline, so the snackbar
        // shows and the spinner is given no adapter.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        openMenu(home)
        assertTrue(shows(home, APTextManager.getString("no_connection")))
        assertEquals(null, home.findViewById<Spinner>(R.id.language_picker).adapter)
    }
}
