/*
 * Shows the user's favorite characters in a list on the favorites screen, loading them through
 * FavoritesPresenter and keeping the list in step with two activity-scoped view models.
 * onViewCreated asks the presenter for the characters whose ids are in favsViewModel.favoriteChars
 * and shows a loader. The presenter then answers through getFavoritesSuccess or getFavoritesError,
 * and both hide the loader. Scroll offsets go out through sharedViewModel, and removals published
 * on favsViewModel.removedChar come back in to update the list. The presenter must exist before
 * onViewCreated runs, so it is created in onCreate.
 */
package com.brirolia.app.presentation.features.favorites.characters

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.repository.FavoritesRepository
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.data.view_model.FavoritesViewSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.characters.CharacterDetailFragment
import com.brirolia.app.presentation.features.characters.CharacterRecyclerViewAdapter
import com.brirolia.app.presentation.features.favorites.FavoritesPresenter
import com.brirolia.app.presentation.features.favorites.FavoritesView
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.ViewUtils

class FavoritesCharactersFragment : BaseFragment(), FavoritesView {
    private val sharedViewModel: FavoritesViewSharedViewModel by activityViewModels()
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()
    /**
     * Created in onCreate and used in onViewCreated and onDestroyView, so it is always set before
     * either of those runs.
     */
    private lateinit var presenter: FavoritesPresenter
    private val favRepo: FavoritesRepository by lazy { MainApplication.favoritesRepository }

    companion object {
        @JvmStatic
        fun newInstance() = FavoritesCharactersFragment()
    }

    /**
     * Assigned in onViewCreated before the removedChar observer is registered, because removeItem
     * reads it.
     */
    private lateinit var adapter: CharacterRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = FavoritesPresenter(this, favRepo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_favorites_characters, container, false)
    }

    override fun onDestroyView() {
        // Unsubscribes before the view goes away, because the presenter's callbacks call
        // requireView, which throws once no view exists.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request starts before the loader is shown, and only the success or error callback
        // hides it again.
        presenter.getFavoriteCharacters(favsViewModel.favoriteChars)
        ViewUtils.show(requireView().findViewById<ProgressBar>(R.id.loader))

        sharedViewModel.selected.observe(viewLifecycleOwner) { ix ->
            Log.d("FavoritesCharacters", "onViewCreated: selected: $ix")

            // When selection changes to index 0, this list's current vertical scroll offset is
            // saved into vsoRight.
            if (ix == 0) {
                sharedViewModel.vsoRight.value = requireView().findViewById<RecyclerView>(R.id.list).computeVerticalScrollOffset()
                Log.d("FavoritesCharacters", "onViewCreated: vsoRight: $${sharedViewModel.vsoRight.value}")
            }
        }

        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll publishes a pair: the list's absolute vertical offset and this
                // event's dy delta.
                sharedViewModel.scrollData.value = Pair(requireView().findViewById<RecyclerView>(R.id.list).computeVerticalScrollOffset(), dy)
            }
        })

        // The adapter starts empty and is filled in getFavoritesSuccess. The first lambda opens a
        // character's details, and the second handles removal.
        adapter = CharacterRecyclerViewAdapter(ArrayList(), R.layout.favorite_character_item, favsViewModel, false, {
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            // The detail fragment is added on top of coordinator_layout rather than replacing it.
            // It goes on the back stack, so Back pops it with the slide-out animation.
            transaction?.addToBackStack(null)?.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.still, R.anim.still, R.anim.slide_out_right)?.add(R.id.coordinator_layout,
                CharacterDetailFragment.newInstance(it))?.commit()
        }, {adapter, item, i: Int ->
            adapter.removeAt(i)
            favsViewModel.removeChar(item)

            // When the last item is removed, the empty-state text replaces the list.
            if (adapter.itemCount == 0) {
                showNoData()
            }

            sharedViewModel.acceptNext.value = true

            (context as HomeActivity?)?.showSnackbar(APTextManager.getString("fav_char_removed"))
        })
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        // Removals published here take the same path as local ones, removing the character by
        // value and showing the empty state when nothing is left.
        favsViewModel.removedChar.observe(viewLifecycleOwner) { ch ->
            removeItem(ch)
        }
    }

    private fun removeItem(ch: Character) {
        adapter.remove(ch)

        if (adapter.itemCount == 0) {
            showNoData()
        }
    }

    override fun getFavoritesSuccess(favs: Pair<List<POI>, List<Character>>) {
        ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader))

        if (favs.second.isEmpty()) {
            showNoData()
        } else {
            hideNoData()
            // Show characters in reverse order of their position in the favorites list
            val orderById = favsViewModel.favoriteChars.withIndex().associate { (index, id) -> id to index }
            val list = favs.second.sortedBy {orderById[it.id]}.reversed()
            (requireView().findViewById<RecyclerView>(R.id.list).adapter as CharacterRecyclerViewAdapter).setItems(list)
        }
    }

    private fun showNoData() {
        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.no_data_text).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.no_data_text).text =
            APTextManager.getString("no_favorites_characters")
    }

    private fun hideNoData() {
        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.no_data_text).visibility = View.GONE
    }

    /**
     * Errors only hide the loader and log. The list and the empty-state text keep whatever state
     * they had.
     */
    override fun getFavoritesError(throwable: Throwable) {
        ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader))
        Log.e("FavoritesCharsFragment", "getFavorites", throwable)
    }
}
