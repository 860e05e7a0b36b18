/*
 * Checks favourites end to end: a heart on a POI row or a character row marks it, stores the id
 * list in the app's shared preferences, and the favourites screen then lists it and removes it.
 * saved reads that stored list as text, such as [10] after one POI and [] after removal. The POI
 * tab's list comes from a /favorites/ request that sends the saved ids. The character test starts
 * home a second time to check that the ids are still kept.
 */
package com.brirolia.app.screens

import android.view.View
import android.widget.ImageView
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.presentation.features.favorites.characters.FavoritesCharactersFragment
import com.brirolia.app.presentation.features.favorites.poi.FavoritesPoisFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Favourites. */
class FavoritesTest : ScreenTestBase() {

    /**
     * Null when the key was never written.
     */
    private fun saved(key: String) = MainApplication.instance.sharedPreferences.getString(key, null)

    @Test
    fun poiHeartKeepsTheFavouriteThatTheFavouritesScreenListsAndRemoves() {
        home = startHome()
        val page = openDistrict(1)
        val heart = row(page.findViewById(R.id.pois_recyclerview), "Bastille Square").findViewById<ImageView>(R.id.icon_favorite)
        tap(heart)
        frames()
        // A full-heart drawable marks a favourite.
        assertEquals(R.drawable.ui_favorisplein, drawableOf(heart))
        // One POI so far, stored as the text [10].
        assertEquals("[10]", saved("shared_poi_ids"))
        tap(page.findViewById(R.id.toolbar_left_button))
        server.requests.clear()
        openMenu(R.id.favorites)
        // As a user does, waits for the tab's loader to go: its /favorites/ answer is applied.
        val tab = top(home)!!.childFragmentManager.fragments.single { it is FavoritesPoisFragment }.requireView()
        // The list is read only after its loader is hidden.
        assertTrue(idleUntil { tab.findViewById<View>(R.id.loader).visibility == View.GONE })
        val favorite = row(tab.findViewById(R.id.list), "Bastille Square")
        // Each saved POI id is sent as an indexed param.
        assertTrue(server.requests.any { it.path == "/favorites/" && it.params["poi_ids[0]"] == "10" })
        tap(favorite.findViewById(R.id.icon_favorite))
        assertEquals("[]", saved("shared_poi_ids"))
        // Removing the last favourite shows the removal message and the empty-list text.
        assertTrue(shows(string("fav_poi_removed"), string("no_favorites_pois")))
    }

    @Test // character hearts on row and page, ids kept for the next launch, the characters tab
    fun characterFavouriteIsKeptForTheNextLaunchAndRemovedFromItsTab() {
        home = startHome()
        openMenu(R.id.characters_title)
        val heart = row(find(R.id.recycler_view), "Louis XVI").findViewById<ImageView>(R.id.icon_favorite)
        tap(heart)
        frames()
        assertEquals(R.drawable.ui_favorisplein, drawableOf(heart))
        tap(row(find(R.id.recycler_view), "Louis XVI").findViewById(R.id.card_view))
        frames()
        // On the character page, the right toolbar button shows the white full heart.
        assertEquals(R.drawable.ui_favorisblancplein, drawableOf(find(R.id.toolbar_right_button)))
        assertEquals("[4]", saved("shared_char_ids"))
        // Starting home again must still find the stored id.
        home = startHome()
        openMenu(R.id.favorites)
        // Tab 1 is the characters tab.
        find<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        frames()
        val tab = top(home)!!.childFragmentManager.fragments.single { it is FavoritesCharactersFragment }.requireView()
        tap(row(tab.findViewById(R.id.list), "Louis XVI").findViewById(R.id.icon_favorite))
        assertEquals("[]", saved("shared_char_ids"))
        assertTrue(shows(string("fav_char_removed"), string("no_favorites_characters")))
    }
}
