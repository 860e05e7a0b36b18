/*
 * Shows the user's favorite points of interest in a list, using favorite ids kept in an
 * activity-scoped view model. onViewCreated sets up the list, the adapter and the observers, then
 * asks the presenter to load. The presenter answers through getFavoritesSuccess or
 * getFavoritesError, and both hide the loader. Later additions and removals come in as view-model
 * events and change the adapter directly, switching the empty-state text on or off. Scroll offsets
 * go into a second activity-scoped view model that the enclosing screen shares.
 */
package com.brirolia.app.presentation.features.favorites.poi

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.data.view_model.FavoritesViewSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.features.favorites.FavoritesPresenter
import com.brirolia.app.presentation.features.favorites.FavoritesView
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.ViewUtils

/**
 * Lists the favorite POIs.
 */
class FavoritesPoisFragment : BaseFragment(), FavoritesView {

    private lateinit var presenter: FavoritesPresenter
    private val sharedViewModel : FavoritesViewSharedViewModel by activityViewModels()
    private lateinit var adapter : FavoritesPoiRecyclerViewAdapter
    private val favoritesRepository = MainApplication.favoritesRepository
    private val favsViewModel : FavoritesSharedViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate rather than with the view, so one presenter serves every view this
        // fragment inflates. It is unsubscribed in onDestroyView.
        presenter = FavoritesPresenter(this, favoritesRepository)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_favorites_poi, container, false)
    }

    override fun onDestroyView() {
        // Runs before super tears the view down. The presenter callbacks below call requireView,
        // which throws when the fragment has no view.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Sends the total vertical offset together with this event's delta, so observers
                // get both the position and the direction of scroll.
                sharedViewModel.scrollData.value = Pair(recyclerView.computeVerticalScrollOffset(), dy)

            }
        })

        with(requireView().findViewById<RecyclerView>(R.id.list)) {
            setHasFixedSize(true)
        }
        val poisOrder = ArrayList<POI>()
        // Click callback: pushes the POI detail screen on top of this one and adds it to the back
        // stack. Removal callback: shows the empty state once the last row is gone, sets
        // acceptNext and shows a snackbar.
        adapter = FavoritesPoiRecyclerViewAdapter(poisOrder, { poi ->
            activity?.supportFragmentManager?.beginTransaction()
                ?.addToBackStack(null)
                ?.setCustomAnimations(R.anim.slide_in_right, R.anim.still, R.anim.still, R.anim.slide_out_right)
                ?.add(R.id.coordinator_layout, POIDetailFragment.newInstance(poi))
                ?.commit()
        }, favsViewModel, { _, _ ->
            if(adapter.itemCount == 0) {
                showNoData()
            }
            sharedViewModel.acceptNext.value = true
            (context as HomeActivity?)?.showSnackbar(APTextManager.getString("fav_poi_removed"))
        })

        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        // Stays visible until the presenter calls one of the two result methods.
        ViewUtils.show(requireView().findViewById<ProgressBar>(R.id.loader))

        sharedViewModel.selected.observe(viewLifecycleOwner, Observer { it ->
            Log.d("FavoritesPoi", "onViewCreated: selected: $it")
            if (it == 1) {
                // Whenever selected is 1, the list's current scroll offset is saved into vsoLeft.
                sharedViewModel.vsoLeft.value = requireView().findViewById<RecyclerView>(R.id.list).computeVerticalScrollOffset()
                Log.d("FavoritesPoi", "onViewCreated: vsoLeft: $${sharedViewModel.vsoLeft.value}")
            }

        })
        // Called after the adapter is attached, so the result always has an adapter to update.
        presenter.getFavoritePois(favsViewModel.favoritePois)

        favsViewModel.addedPoi.observe(viewLifecycleOwner, Observer {
            adapter.add(it)
            // The list now has at least one item, so the empty text is hidden.
            hideNoData()
        })

        favsViewModel.removedPoi.observe(viewLifecycleOwner, Observer {
            adapter.remove(it)
            if(adapter.itemCount == 0) {
                showNoData()
            }
        })
    }

    override fun getFavoritesSuccess(favs: Pair<List<POI>, List<Character>>) {

        ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader))
        if(favs.first.isEmpty()) {
            adapter.clear()
            showNoData()
        } else {
            hideNoData()

            // Order by position in the saved favorites, last one first
            val priorityMap = favsViewModel.favoritePois.withIndex().associate { it.value to it.index }
            // With favoritePois = [a, b, c], the map is a→0, b→1, c→2, and the sorted, reversed
            // list is c, b, a. An id missing from the map gets null, which sorts first and so ends
            // up last after reversing. If an id appears twice, associate keeps its last index.
            val items = favs.first.sortedBy { priorityMap[it.id]}.reversed()

            // The diff has to be computed against the old values before setItems replaces them.
            // Dispatching it afterwards animates from the old rows to the new ones.
            val diffResult = DiffUtil.calculateDiff(FavoritesPoiRecyclerViewAdapter.MyDiffCallback(adapter.values, items))
            adapter.setItems(items)
            diffResult.dispatchUpdatesTo(adapter)
        }
    }

    private fun showNoData() {
        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.no_data_text).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.no_data_text).text = APTextManager.getString("no_favorites_pois")
    }

    private fun hideNoData() {
        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.no_data_text).visibility = View.GONE
    }

    override fun getFavoritesError(throwable: Throwable) {
        // On failure, only the loader is hidden. The list and the empty text keep their current
        // state.
        ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader))
        Log.e("FavoritesPoisFragment", "getFavorites", throwable)
    }


    companion object {

        @JvmStatic
        fun newInstance() =
            FavoritesPoisFragment()

    }
}
