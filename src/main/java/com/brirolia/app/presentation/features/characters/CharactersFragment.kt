/*
 * Shows the character list with a search box, an index fast-scroll bar and a collapsing header,
 * and opens a character's detail screen on tap. Loading goes through CharactersPresenter, which
 * calls back getCharactersSuccess or getCharactersError on the main thread. Success flattens the
 * sections into one list, feeds the adapter, reapplies the current search text and refreshes the
 * subtitle count and index sections. The search watcher and the success callback share
 * currentFilter and loaded, so text typed before the first load is kept and applied once data
 * arrives.
 */
package com.brirolia.app.presentation.features.characters

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.model.Character.Section
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

class CharactersFragment : BaseFragment(), CharactersView {

    /**
     * Created once in onCreate, so it outlives view recreation; each new view calls getCharacters
     * again.
     */
    private lateinit var presenter: CharactersPresenter
    private lateinit var adapter: CharacterRecyclerViewAdapter
    /**
     * Stays false until the first successful load; until then search text is only stored in
     * currentFilter, so the subtitle is not set from the still empty adapter.
     */
    private var loaded = false
    private var currentFilter = ""
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CharactersPresenter(this, MainApplication.charactersRepository)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_characters, container, false)
    }

    override fun onDestroyView() {
        // Stops delivery of pending results before the view goes away, because both callbacks use
        // requireView(), which throws once the fragment has no view.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TagsUtils.registerViewCharacters()

        initClicks()

        view.findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE

        (view.findViewById<TextView>(R.id.title)).text = APTextManager.getString("characters_title")
        (view.findViewById<EditText>(R.id.search)).hint = APTextManager.getString("characters_search_placeholder")

        // Starts empty and is filled by getCharactersSuccess. A tap adds the detail fragment on
        // top of this one in coordinator_layout rather than replacing it, and puts it on the back
        // stack so Back returns here, then hides the keyboard.
        adapter = CharacterRecyclerViewAdapter(
            ArrayList(), R.layout.character_item, favsViewModel, true,
            listener = {
                activity?.supportFragmentManager?.beginTransaction()
                    ?.addToBackStack(null)
                    ?.setCustomAnimations(R.anim.slide_in_right, R.anim.still, R.anim.still, R.anim.slide_out_right)
                    ?.add(R.id.coordinator_layout, CharacterDetailFragment.newInstance(it))?.commit()
                context?.let { ViewUtils.hideKeyboardFrom(it, view.findViewById<EditText>(R.id.search)) }
            }
        )
        view.findViewById<EditText>(R.id.search).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                editable?.toString()?.let {
                    currentFilter = it
                    // Before the first load the text is only remembered. After it, each change
                    // refilters, recounts the subtitle from the filtered list and rebuilds the
                    // index bar sections so the letters match the rows shown.
                    if (loaded) {
                        val filteredChars = adapter.filter(currentFilter)
                        updateSubtitle(filteredChars)
                        view.findViewById<IndexFastScrollRecyclerView>(R.id.recycler_view).updateSections()
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        view.findViewById<EditText>(R.id.search).setOnFocusChangeListener { searchView, hasFocus ->
            if (!hasFocus) {
                val imm: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.hideSoftInputFromWindow(searchView.windowToken, 0)
            }
        }

        val recyclerView = view.findViewById<IndexFastScrollRecyclerView>(R.id.recycler_view)
        with(recyclerView) {
            // Qualified because inside with(recyclerView) a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@CharactersFragment.adapter
            setIndexBarColor(R.color.colorPrimaryDark)
            setIndexBarTransparentValue(0f)
            setIndexBarStrokeVisibility(false)
            setIndexBarTextColor("#938873")
        }
        setToolbarScrollListener()

        // The loader stays visible until getCharactersSuccess or getCharactersError hides it.
        view.findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.show(it) }
        presenter.getCharacters()

        //region Favorites
        favsViewModel.addedChar.observe(viewLifecycleOwner, Observer {
            // Added and removed events both go to the same adapter call; observing with
            // viewLifecycleOwner drops these observers when the view is destroyed.
            adapter.favChange(it)
        })
        favsViewModel.removedChar.observe(viewLifecycleOwner, Observer {
            adapter.favChange(it)
        })
        //endregion

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // Issues a new request; its result goes through getCharactersSuccess, which also stops
            // the refresh spinner and reapplies the filter.
            presenter.getCharacters()
        }
    }

    private fun setToolbarScrollListener() {
        val recyclerView = requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recycler_view)
        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            // Read lazily: the first onScrolled only records the header's full height and changes
            // nothing, and later calls shrink from that base.
            var measuredHeight = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (measuredHeight == 0) {
                    measuredHeight = requireView().findViewById<ConstraintLayout>(R.id.inner_layout).measuredHeight
                } else {
                    val scrollY = recyclerView.computeVerticalScrollOffset()
                    requireView().findViewById<TextView>(R.id.title).apply {
                        // Title and subtitle fade and slide with the scroll offset; for example,
                        // scrollY 125 gives alpha 0.5 and translationY -62.5.
                        alpha = 1f - (scrollY/250f)
                        translationY = (-scrollY/2f)
                    }
                    requireView().findViewById<TextView>(R.id.subtitle).apply {
                        alpha = 1f - (scrollY/250f)
                        translationY = (-scrollY/2f)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.inner_layout).apply {
                        layoutParams = layoutParams.also {
                            // Height falls linearly to zero at an offset of 400 but is kept at
                            // least 1; for example, a 300 high header at scrollY 200 becomes 150,
                            // and at 400 or more it stays 1.
                            it.height = Math.max((measuredHeight * (1f - scrollY/400f)).toInt(), 1)
                        }
                    }
                }
            }
        })
    }

    override fun getCharactersSuccess(sections: List<Section>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.run { isRefreshing = false }
        loaded = true

        // The adapter takes one flat list, so each section's personages are appended in section
        // order.
        val characters = ArrayList<Character>()
        for (section in sections) {
            characters.addAll(section.personages)
        }

        requireView().findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.hide(it) }
        adapter.setItems(characters)
        // Reapplies any text typed before or during the load, so the list and the count match the
        // search box.
        updateSubtitle(adapter.filter(currentFilter))
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.recycler_view).updateSections()
    }

    private fun updateSubtitle(chars: List<Character>) {
        // A count of 0 or 1 takes the singular key and only 2 or more the plural one; the count is
        // passed as a string argument.
        requireView().findViewById<TextView>(R.id.subtitle).text = APTextManager.getString(key = when{
                chars.size > 1 -> "characters_list_count"
                else -> "characters_list_count_singular" }, chars.size.toString())
    }

    /**
     * Only hides the loading indicators and logs the error; the adapter is not touched, so the
     * list keeps whatever it showed before.
     */
    override fun getCharactersError(throwable: Throwable) {
        requireView().findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.hide(it) }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.run { isRefreshing = false }
        Log.e("CharactersFragment", "getCharacters", throwable)
    }

    private fun initClicks() {
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            context?.let { ViewUtils.hideKeyboardFrom(it, requireView().findViewById<EditText>(R.id.search)) }
            showNavigationMenu()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = CharactersFragment()
    }

}
