package com.brirolia.app.presentation.features.favorites

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brirolia.app.presentation.features.favorites.characters.FavoritesCharactersFragment
import com.brirolia.app.presentation.features.favorites.poi.FavoritesPoisFragment

// Adapter for ViewPager2 with Favorites Fragments
class FavoritesPagerAdapter(parentFragment: Fragment) : FragmentStateAdapter(parentFragment) {
    override fun getItemCount(): Int {
        // This must match the positions handled in createFragment and the two tab titles set in
        // FavoritesFragment.
        return 2 // Two tabs (Points of Interest and Characters)
    }
    override fun createFragment(position: Int): Fragment {
        // Create and return Fragment for the tab
        return when (position) {
            // Positions 0 and 1 match tabs favorites_segment_1 and favorites_segment_2. Any other
            // position yields an empty Fragment.
            0 -> FavoritesPoisFragment.newInstance()
            1 -> FavoritesCharactersFragment.newInstance()
            else -> Fragment()
        }
    }
}
