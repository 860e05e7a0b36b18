/*
 * Shows the list of districts held in an activity-scoped shared view model, with a subtitle
 * counting districts and points of interest. Two observers on the same LiveData keep the list
 * adapter and the subtitle in step with it. A swipe refresh asks DiscoverPresenter for districts,
 * and its success callback writes them back into that LiveData, which refreshes both observers.
 * Tapping a district or the search field adds a new fragment over this one on the back stack.
 */
package com.brirolia.app.presentation.features.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.data.view_model.DistrictsSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.discover.district.DistrictRecyclerViewAdapter
import com.brirolia.app.presentation.features.search.SearchFragment
import com.brirolia.app.presentation.utils.MapUtils
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.TagsUtils

class DiscoverFragment : BaseFragment(), DiscoverView {

    private lateinit var presenter: DiscoverPresenter

    /**
     * Scoped to the activity, so districts loaded once survive this fragment being recreated and
     * can be read by other fragments of the same activity.
     */
    private val districtsViewModel by activityViewModels<DistrictsSharedViewModel>()

    companion object {
        @JvmStatic
        fun newInstance() = DiscoverFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is built once per fragment instance but torn down per view in
        // onDestroyView. Its request is only started from the swipe-refresh listener.
        presenter = DiscoverPresenter(this, MainApplication.districtRepository)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discover, container, false)
    }

    override fun onDestroyView() {
        // Clearing subscriptions first stops a late reply from calling getDistrictsSuccess or
        // getDistrictsError, whose requireView would throw once the view is gone.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TagsUtils.registerViewDistrictList()

        initTexts()

        initClicks()

        requireView().findViewById<ImageView>(R.id.toolbar_right_button).apply {
            setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ui_carte, context?.theme)
            )
        }

        // Local adapter initialised with a copy of the shared view model data
        val adapter = DistrictRecyclerViewAdapter(
            districtsViewModel.districts.value?.toMutableList() ?: mutableListOf()
        ) { district ->
            activity?.supportFragmentManager?.beginTransaction()
                ?.addToBackStack(null)
                ?.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.still,
                    R.anim.still,
                    R.anim.slide_out_right
                )
                ?.add(R.id.coordinator_layout, DistrictDetailFragment.newInstance(district))
                ?.commit()
        }

        // The loader is shown only when no list has been stored yet. It is hidden by the observer
        // or by either presenter callback.
        if (districtsViewModel.districts.value == null) {
            requireView().findViewById<ProgressBar>(R.id.loader).apply {
                visibility = View.VISIBLE
            }
        }

        // Observe data from the shared view model
        with(districtsViewModel.districts) {
            // Bound to viewLifecycleOwner, so it is removed with the view and fires again with the
            // current value each time the view is started.
            observe(viewLifecycleOwner) {
                // When the live data changes, update the local adapter
                MapUtils.doIfInParis(context, { currentLocation ->
                    adapter.setItems(it.sortedBy { district ->
                        MapUtils.distanceBetween(currentLocation, district.location)
                    })
                }) {
                    // Fallback when MapUtils.doIfInParis does not supply a location: the list
                    // keeps the order it has in the view model.
                    adapter.setItems(it)
                }

                requireView().findViewById<ProgressBar>(R.id.loader)?.apply {
                    visibility = View.GONE
                }
            }
        }

        with(requireView().findViewById<RecyclerView>(R.id.recycler_view)) {
            this.adapter = adapter
        }

        with(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)) {
            this.setOnRefreshListener {
                // On success, writing the districts into the view model is what refreshes the
                // adapter and subtitle.
                presenter.getDistricts()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        MediaPlayerSingleton.stopPlaying()
    }

    private fun initTexts() {
        requireView().findViewById<TextView>(R.id.title).apply {
            text = APTextManager.getString("home_title")
        }

        requireView().findViewById<TextView>(R.id.search).apply {
            text = APTextManager.getString("home_search_placeholder")
        }

        // Fills the subtitle at once from stored data. The observer below does the same when the
        // view starts and on each later change.
        districtsViewModel.districts.value?.let {
            initSubtitle(it)
        }

        with(districtsViewModel.districts) {
            observe(viewLifecycleOwner) {
                initSubtitle(it)
            }
        }
    }

    private fun initSubtitle(districts: List<District>) {
        val numberDistricts = districts.count()
        // Total points of interest over all districts, e.g. districts with 2, 0 and 5 pois give 7.
        val numberPois = districts.map {
            it.pois.count()
        }.sum()

        requireView().findViewById<TextView>(R.id.subtitle).apply {
            // A count of 0 or 1 uses the singular key, so empty data reads "0 district, 0 poi".
            text = "$numberDistricts ${
                APTextManager.getString(
                    if (numberDistricts <= 1) "district" else "districts"
                )
            }, $numberPois ${APTextManager.getString(if (numberPois <= 1) "poi" else "pois")}"
        }
    }

    private fun initClicks() {
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            showNavigationMenu()
        }

        with(requireView().findViewById<TextView>(R.id.search)) {
            setOnClickListener {
                // Added, not replaced, so this fragment stays underneath and comes back when the
                // search is popped.
                parentFragmentManager
                    .beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(
                        R.anim.slide_in_bottom,
                        R.anim.still,
                        R.anim.still,
                        R.anim.slide_out_bottom
                    )
                    .add(R.id.coordinator_layout, SearchFragment.newInstance())
                    .commit()
            }
        }

        with(requireView().findViewById<ImageView>(R.id.toolbar_right_button)) {
            setOnClickListener {
                // Pops the last entry of the activity's back stack.
                activity?.supportFragmentManager
                    ?.popBackStack()
            }
        }
    }

    /**
     * Stops both the swipe spinner and the first-load loader before storing the data.
     */
    override fun getDistrictsSuccess(districts: List<District>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isRefreshing = false
        }

        requireView().findViewById<ProgressBar>(R.id.loader)?.apply {
            visibility = View.GONE
        }

        // Assigning value directly needs the main thread, which the presenter's
        // observeOn(mainThread) provides.
        districtsViewModel.districts.value = districts
    }

    /**
     * Only the progress indicators are reset, and whatever list is already shown stays.
     */
    override fun getDistrictsError(throwable: Throwable) {
        requireView().findViewById<ProgressBar>(R.id.loader)?.apply {
            visibility = View.GONE
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isRefreshing = false
        }
    }
}
