/*
 * Shows the favorites screen: a ViewPager2 of two child pages with a linked TabLayout, under a
 * header that shrinks and fades as content scrolls. State passes through the activity-scoped
 * FavoritesViewSharedViewModel: the selected tab is written to it, and scroll values (scrollData)
 * and the two offsets (vsoLeft, vsoRight) are observed from it to resize the header. The header
 * height is captured from the first delivered scroll value, then scaled by animStep, either
 * directly or through a cancellable ValueAnimator. Observers follow viewLifecycleOwner, and
 * onDestroyView clears the animator and captured height so a new view starts over.
 */
package com.brirolia.app.presentation.features.favorites

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.milerix.manager.text.APTextManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brirolia.app.R
import com.brirolia.app.data.view_model.FavoritesViewSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.utils.TagsUtils
import kotlin.jvm.JvmStatic

class FavoritesFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this instance outlives the fragment's view and is the same one
     * any other fragment of that activity gets for this class.
     */
    private val sharedViewModel: FavoritesViewSharedViewModel by activityViewModels()

    /**
     * Zero means the full header height has not been captured yet. While it stays zero, scroll
     * values only try to capture it and never resize the header.
     */
    private var headerMeasuredHeight = 0

    /**
     * The running tab change animation of the header, cancelled with the view.
     */
    private var headerAnimator: android.animation.ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("FavoritesFragment", "onCreate: ")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("FavoritesFragment", "onCreateView: ")
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onDestroyView() {
        // The animator's update listener calls requireView(), which throws once the view is gone,
        // so it must stop before the view is destroyed.
        headerAnimator?.cancel()
        // The next view captures its own header height.
        headerMeasuredHeight = 0
        super.onDestroyView()
        Log.d("FavoritesFragment", "onDestroyView: ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TagsUtils.registerViewFavorites()
        requireView().findViewById<TextView>(R.id.title).text = APTextManager.getString("favorites_title")
        initToolbar()
        requireView().findViewById<ViewPager2>(R.id.view_pager).adapter = FavoritesPagerAdapter(this)
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    sharedViewModel.selected.value = tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Use TabLayoutMediator to connect TabLayout with ViewPager
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tab_layout), requireView().findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
            when (position) {
                0 -> tab.text = APTextManager.getString("favorites_segment_1")
                1 -> tab.text = APTextManager.getString("favorites_segment_2")
                else -> tab.text = ""
            }
        }.attach()
        // Clearing the leftover value from a previous view makes both side offsets start as null,
        // which the observers read as 0.
        sharedViewModel.vsoRight.value = null
        sharedViewModel.vsoRight.observe(viewLifecycleOwner){ vsoRight ->
            val p = vsoRight ?: 0
            // header change
            val oldP = sharedViewModel.vsoLeft.value ?: 0
            // Runs only when the two sides differ. For example, vsoRight set to 120 while vsoLeft
            // is 0 animates y from 120 down to 0, which expands the header and brings the title
            // back.
            if (oldP != p) {
                animHeaderOnTabChange(p, oldP)
            }
            Log.d("FavoritesFragment", "onViewCreated: header: ${requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.header_layout).measuredHeight}")
        }
        sharedViewModel.vsoLeft.value = null
        sharedViewModel.vsoLeft.observe(viewLifecycleOwner){ vsoLeft ->
            Log.d("FavoritesFragment", "onViewCreated: header: ${requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.header_layout).measuredHeight}")
            val oldP = sharedViewModel.vsoRight.value ?: 0
            val p = vsoLeft ?: 0
            if (oldP != p) {
                animHeaderOnTabChange(p, oldP)
            }
        }

        sharedViewModel.scrollData.observe(viewLifecycleOwner) { data ->
            Log.d("FavoritesFragment", "scrollData: ${data}: ")
            // header change
            val y = data.first
            val dyPrim = data.second
            // The first delivered value is used only to record the measured height and is then
            // dropped. If the header is not measured yet, the value stays 0 and the next emission
            // tries again.
            if (headerMeasuredHeight == 0) {
                headerMeasuredHeight = requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.header_layout).measuredHeight
                return@observe
            }
            // Without a scroll delta nothing changes, unless acceptNext asks for one forced
            // update. The flag is reset here so it allows only that one update.
            if (dyPrim != 0 || sharedViewModel.acceptNext.value == true) {
                sharedViewModel.acceptNext.value = false
                animStep(y)
            }
        }

        // Layout params are in pixels, so this gives the header a fixed 250 px before the starting
        // value (y 100, delta 1) is posted. That posted value then goes to the height capture
        // above.
        val h = requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.header_layout)
        val params = h.layoutParams
        params.height = 250
        h.layoutParams = params
        sharedViewModel.scrollData.value = Pair(100, 1)

    }

    private fun animHeaderOnTabChange(start: Int, end: Int) {
        Log.d("FavoritesFragment", "animHeaderOnTabChange: $start -> $end")
        // 0..400 is the range over which animStep takes the header from full height to zero.
        val startCoerced = start.coerceIn(0, 400)
        val endCoerced = end.coerceIn(0, 400)
        val anim = android.animation.ValueAnimator.ofInt(startCoerced, endCoerced)
        anim.duration = 300
        anim.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            animStep(animatedValue)
        }
        // Cancelling the previous animator first keeps two animators from resizing the header at
        // once.
        headerAnimator?.cancel()
        anim.start()
        headerAnimator = anim
    }

    private fun animStep(y: Int) {
        // Alpha reaches 0 at y 300, and y 150 gives 0.5.
        requireView().findViewById<TextView>(R.id.title).alpha = 1f - y / 300f
        val h = requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.header_layout)
        val params = h.layoutParams
        // With a captured height of 200, y 100 gives 150 and y 400 gives 0. Larger y is clamped to
        // 0.
        params.height = (headerMeasuredHeight * (1 - y / 400f)).toInt().coerceAtLeast(0)
        h.layoutParams = params
    }

    private fun initToolbar() {
        // Left button: Open navigation menu
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            showNavigationMenu()
        }
        // Hide right button
        requireView().findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE
    }

    companion object {
        /**
         * Lets Java callers use FavoritesFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance() = FavoritesFragment()
    }
}
