/*
 * Shows the chronology as a vertical list with one tab per entry's year, and keeps the selected
 * tab and the list position in step both ways. The presenter is built in onCreate, loads data once
 * the view exists and again on pull-to-refresh, and answers through getChronologySuccess or
 * getChronologyError. When scrolling stops, the matching tab is selected and its index is stored
 * in ignoreNextSelect, so the tab callback does not scroll the list again; tapping a tab
 * smooth-scrolls the list to that index. A second scroll listener fades and lifts the title and
 * shrinks the underbar.
 */
package com.brirolia.app.presentation.features.chronology

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.google.android.material.tabs.TabLayout
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.Chronology
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_chronology.view.*

class ChronologyFragment : BaseFragment(), ChronologyView {

    private lateinit var presenter: ChronologyPresenter
    private lateinit var adapter : ChronologyRecyclerViewAdapter

    // Index of the tab last selected by the scroll handler; the tab callback skips scrolling when
    // it sees this same index, so the list is not moved again after it has come to rest.
    var ignoreNextSelect: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built here, before onViewCreated first calls getChronologies, so the lateinit property
        // is always set by then.
        presenter = ChronologyPresenter(this, MainApplication.chronologyRepository)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chronology, container, false)
    }

    override fun onStart() {
        super.onStart()

        MediaPlayerSingleton.stopPlaying()
    }

    override fun onDestroyView() {
        // Clears pending requests before the view is gone, because the success and error callbacks
        // call requireView(), which throws once the fragment has no view.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TagsUtils.registerViewChronology()

        initClicks()

        adapter = ChronologyRecyclerViewAdapter()
        requireView().recycler_view.adapter = adapter

        requireView().toolbar_right_button.visibility = View.GONE

        requireView().title.text = APTextManager.getString("chronology_title")

        requireView().recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                    // The last item may never reach the top, so its tab is chosen when it is fully
                    // visible; otherwise the first fully visible item wins, or the first partly
                    // visible one when no item fits fully. With 10 items: last fully visible 9
                    // gives tab 9; last fully visible 5 and first fully visible 3 give tab 3.
                    val finalPos = if (lastCompletelyVisibleItemPosition == recyclerView.adapter?.itemCount?.minus(1)) {
                        lastCompletelyVisibleItemPosition
                    } else {
                        val first = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        if (first == RecyclerView.NO_POSITION) linearLayoutManager.findFirstVisibleItemPosition() else first
                    }

                    // Stored before select() so the tab callback recognises this index and skips
                    // scrolling.
                    ignoreNextSelect = finalPos
                    requireView().tab_layout.getTabAt(finalPos)?.select()
                }
            }
        })

        setToolbarScrollListener()

        presenter.getChronologies()

        requireView().swipe_refresh.setOnRefreshListener {
            presenter.getChronologies()
        }
    }

    private fun setToolbarScrollListener() {
        requireView().recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Full underbar height, taken on the first scroll event; that event only records it,
            // and later events scale from it.
            var measuredHeight: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (measuredHeight == 0) {
                    measuredHeight = requireView().underbar_layout.measuredHeight
                } else {
                    val scroll = recyclerView.computeVerticalScrollOffset()
                    // Fades the title linearly with scroll offset: 150 px gives alpha 0.5, and 300
                    // px gives 0.
                    requireView().title.alpha = 1f - (scroll / 300f)

                    // Moves the title up by a third of each step using integer division, so dy 7
                    // lifts it 2 px and a dy of 1 or 2 does not move it; scrolling back lowers it,
                    // but never below its resting place at 0.
                    requireView().title.translationY = (requireView().title.translationY.minus(dy / 3)).coerceAtMost(0f)

                    val layoutParams = requireView().underbar_layout.layoutParams

                    // Shrinks the underbar linearly to zero at 400 px of offset, so a 120 px bar
                    // at offset 100 becomes 90 px; the floor stops it from going negative.
                    layoutParams.height = (measuredHeight * (1f - (scroll / 400f))).toInt().coerceAtLeast(0)

                    requireView().underbar_layout.visibility = if (layoutParams.height == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    requireView().underbar_layout.layoutParams = layoutParams
                }

            }
        })
    }

    private fun initClicks() {
        requireView().toolbar_left_button.setOnClickListener { showNavigationMenu() }
    }

    /*
     * ChronologyView presenter (MVP) callbacks
     */

    override fun getChronologySuccess(chronology: List<Chronology>) {
        // Stops both the first-load indicator and the refresh spinner, whichever one is showing.
        requireView().loader?.let { ViewUtils.hide(it) }
        requireView().swipe_refresh?.isRefreshing = false

        adapter.setItems(chronology)

        // Clears the old tabs and their listeners so a refresh does not add a second set of years.
        requireView().tab_layout.removeAllTabs()
        requireView().tab_layout.clearOnTabSelectedListeners()

        for (item in chronology) {
            requireView().tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        chronology.getOrNull(tab.position)?.let {

                            // A different index means the user picked this tab, so the stale
                            // marker is cleared and the list scrolls.
                            if (ignoreNextSelect != tab.position) {
                                ignoreNextSelect = null

                                requireView().recycler_view.layoutManager?.startSmoothScroll(object : LinearSmoothScroller(context) {
                                    override fun getVerticalSnapPreference(): Int {
                                        // Puts the target item at the top, which is where the
                                        // scroll handler looks for the first fully visible item.
                                        return SNAP_TO_START
                                    }
                                }
                                        .also {
                                            it.targetPosition = tab.position
                                        })
                            }
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })

            requireView().tab_layout.addTab(
                    requireView().tab_layout.newTab().also {
                        // Tabs are added in list order, so a tab's index equals the chronology
                        // index its listener reads.
                        it.text = item.year
                    }
            )
        }
    }

    override fun getChronologyError(throwable: Throwable) {
        requireView().loader?.let { ViewUtils.hide(it) }
        requireView().swipe_refresh?.isRefreshing = false

        // Only logs; the list and tabs stay as they were before the call.
        Log.e("ChronologyFragment", "getChronology", throwable)
    }

    companion object {
        @JvmStatic
        fun newInstance() = ChronologyFragment()
    }
}
