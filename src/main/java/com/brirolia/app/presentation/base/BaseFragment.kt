/*
 * Base for screens placed in the activity's coordinator layout. It can slide the navigation menu
 * in on top, and it makes a tap on the toolbar title clear the back stack and return to the map
 * screen.
 */
package com.brirolia.app.presentation.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brirolia.app.R
import com.brirolia.app.presentation.features.home.map.MapFragment
import com.brirolia.app.presentation.features.navigation_menu.NavigationMenuFragment

open class BaseFragment : Fragment() {
    /**
     * Adds rather than replaces, so the current screen stays beneath the menu and back removes
     * only the menu.
     */
    protected fun showNavigationMenu() {
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.addToBackStack(null)
            ?.setCustomAnimations(R.anim.slide_in_left, R.anim.still, R.anim.still, R.anim.slide_out_left)
            ?.add(R.id.coordinator_layout, NavigationMenuFragment.newInstance())
            ?.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stacks screens by depth: with two back stack entries the view gets elevation 4, above
        // screens added earlier.
        view.elevation = parentFragmentManager.backStackEntryCount * 2f
        view.findViewById<ImageView>(R.id.toolbar_title)?.setOnClickListener {
            parentFragmentManager.apply {
                if (backStackEntryCount > 0) {
                    // Popping the first entry inclusively clears the whole back stack.
                    popBackStack(getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }.fragments.let {
                // A new map is put in only when none is among the fragments; every fragment's
                // elevation is reset to 0 first so leftover screens hold no raised elevation.
                if (it.none { it is MapFragment }) {
                    parentFragmentManager
                        .beginTransaction()
                        .apply {
                            setCustomAnimations(0, R.anim.slide_out_left, 0, R.anim.slide_out_left)
                            parentFragmentManager.fragments.map {
                                it.view?.elevation = 0f
                            }
                            replace(R.id.coordinator_layout, MapFragment.newInstance())
                        }.commit()
                }
            }
        }
    }
}
