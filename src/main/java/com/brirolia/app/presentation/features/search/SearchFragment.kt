/*
 * Runs the search screen, where a query combines free text, one character chosen in a child picker
 * fragment and any number of years selected in a grid. The presenter loads the search data when
 * the view is created; when it arrives, the year grid is filled and the character picker becomes
 * clickable. Pressing search copies the current inputs into the searched* fields and asks the
 * presenter to search. The results fragment is then built from those copies, not from the live
 * inputs. The reset button's enabled state is worked out again whenever any of the three inputs
 * changes. Scrolling shrinks the header and fades the title.
 */
package com.brirolia.app.presentation.features.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.google.android.material.button.MaterialButton
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.CharacterLite
import com.brirolia.app.data.model.SearchData
import com.brirolia.app.data.model.SearchResult
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.search.characters.SearchCharacterFragment
import com.brirolia.app.presentation.features.search.results.SearchResultsFragment
import com.brirolia.app.presentation.utils.GridSpacingItemDecoration
import com.brirolia.app.presentation.utils.MapUtils
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils

class SearchFragment : BaseFragment(), SearchView {

    /**
     * Created in onCreate and unsubscribed in onDestroyView, so presenter callbacks are tied to
     * the view's lifetime.
     */
    private lateinit var presenter: SearchPresenter
    /**
     * Assigned in onViewCreated; shouldEnableButtonReset reads it, so nothing may call that method
     * before the view is set up.
     */
    private lateinit var adapter: SearchYearRecyclerViewAdapter
    /**
     * Stays null when there is no context or the font cannot be loaded, and every typeface switch
     * below is then skipped.
     */
    private var notoSerif: Typeface? = null

    /**
     * The setter keeps the UI in step with the value, and it calls requireView, so it may only be
     * assigned while the view exists. The text is italic while empty, matching the placeholder
     * style, and normal once a character is set.
     */
    private var selectedCharacter: CharacterLite? = null
        set(value) {
            field = value
            requireView().findViewById<TextView>(R.id.who_input)?.text = value?.name
            notoSerif?.let {
                requireView().findViewById<TextView>(R.id.who_input).setTypeface(it, if (value != null) Typeface.NORMAL else Typeface.ITALIC)
            }
            requireView().findViewById<ImageView>(R.id.clear_who_input).visibility = if (value == null) View.GONE else View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.button_reset).isEnabled = shouldEnableButtonReset()
        }

    /**
     * These three values capture the inputs at the moment search was pressed, so the results
     * screen still shows that query even if the user edits the inputs afterwards.
     */
    private var searchedQuery: String? = null
    private var searchedCharacter: CharacterLite? = null
    private var searchedDates: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = SearchPresenter(this, MainApplication.searchRepository)
        notoSerif = context?.let { ResourcesCompat.getFont(it, R.font.noto_serif) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onDestroyView() {
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TagsUtils.registerViewSearch()
        initTexts()
        initClicks()
        setToolbarScrollListener()

        notoSerif?.let { notoSerif ->
            requireView().findViewById<TextView>(R.id.who_input).setTypeface(notoSerif, Typeface.ITALIC)
            requireView().findViewById<EditText>(R.id.what_input).setTypeface(notoSerif, Typeface.ITALIC)
        }

        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_fermerblanc, context?.theme))
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        requireView().findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE

        // The loader shown just below is hidden by getSearchDataSuccess or getSearchDataError.
        presenter.getSearchData()

        requireView().findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.show(it) }
        // Starts disabled because all three inputs are empty at this point.
        requireView().findViewById<MaterialButton>(R.id.button_reset).isEnabled = false
        requireView().findViewById<EditText>(R.id.what_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // After each edit the reset state is recomputed, and the text switches between normal
            // (has text) and italic (empty, so the hint shows).
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<MaterialButton>(R.id.button_reset).isEnabled = shouldEnableButtonReset()
                notoSerif?.let {
                    requireView().findViewById<EditText>(R.id.what_input).setTypeface(it, if ((s?.length ?: 0) > 0) Typeface.NORMAL else Typeface.ITALIC)
                }
            }
        })
        requireView().findViewById<EditText>(R.id.what_input).setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId : Int, event: KeyEvent?): Boolean {
                // Focus is cleared on Done, on any key-down or on Enter. Returning false lets the
                // default editor action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || event?.action == KeyEvent.ACTION_DOWN || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    v?.clearFocus()
                }
                return false // return true if you want to consume the event
            }
        })

        // The first callback enables reset on any selection. The second recomputes the state only
        // when the selections, the text and the character are all empty. For example, deselecting
        // the last year while text is present leaves reset enabled.
        adapter = SearchYearRecyclerViewAdapter(emptyList(), { _, _, _ ->
            requireView().findViewById<MaterialButton>(R.id.button_reset).isEnabled = true
        }, { _, _, selections ->
            if (selections.isEmpty() && requireView().findViewById<EditText>(R.id.what_input).text?.length == 0 && selectedCharacter == null) {
                requireView().findViewById<MaterialButton>(R.id.button_reset).isEnabled = shouldEnableButtonReset()
            }
        })
        // The grid has 4 columns, and the spacing is 16dp converted to pixels; at density 2.0 that
        // is 32px.
        requireView().findViewById<RecyclerView>(R.id.years_recyclerview).addItemDecoration(GridSpacingItemDecoration(4, (16 * resources.displayMetrics.density).toInt(), false))
        requireView().findViewById<RecyclerView>(R.id.years_recyclerview).adapter = adapter
    }

    /**
     * True when any of the three inputs holds a value: some text, a chosen character or at least
     * one selected year.
     */
    private fun shouldEnableButtonReset(): Boolean = (requireView().findViewById<EditText>(R.id.what_input)?.text?.length ?: 0) > 0
            || selectedCharacter != null
            || adapter.isSelectionNotEmpty()

    private fun setToolbarScrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {

            // Holds the header's full height, captured on the first scroll event, which is why
            // that first event changes nothing on screen.
            var measuredHeight = 0

            override fun onScrollChange(nestedScrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Close what keyboard if open
                requireView().findViewById<EditText>(R.id.what_input)?.apply {
                    clearFocus()

                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(nestedScrollView.windowToken, 0)
                }

                if (measuredHeight == 0) {
                    // init
                    measuredHeight = requireView().findViewById<ConstraintLayout>(R.id.header_layout).measuredHeight
                } else {
                    requireView().findViewById<TextView>(R.id.title).apply {
                        // Alpha falls linearly with scroll: it is 0.5 at scrollY 125 and 0 at 250.
                        alpha = 1 - (nestedScrollView.scrollY.toFloat() / 250)
                        // The title moves up by a third of each scroll step. For example,
                        // scrolling down 30px shifts it by -10px. The cap at 0 stops it from ever
                        // moving below its original position.
                        translationY = (translationY - (scrollY - oldScrollY) / 3).coerceAtMost(0f)
                    }
                    val headerLayout = requireView().findViewById<ConstraintLayout>(R.id.header_layout)
                    headerLayout.layoutParams = headerLayout.layoutParams.apply {
                        // The header height shrinks linearly to 0 at scrollY 400. For example,
                        // with a measured height of 800, scrollY 100 gives 600. The height is
                        // clamped so it never goes negative.
                        height = (measuredHeight * (1 - (nestedScrollView.scrollY.toFloat() / 400))).toInt().coerceAtLeast(0)
                    }
                }
            }
        })
    }

    private fun initClicks() {
        requireView().findViewById<MaterialButton>(R.id.button_reset).setOnClickListener {
            // Clears all three inputs. Setting selectedCharacter to null also runs its setter,
            // which hides the clear icon and recomputes the reset state.
            requireView().findViewById<MaterialButton>(R.id.button_reset).isEnabled = false
            adapter.clearSelection()
            requireView().findViewById<EditText>(R.id.what_input).setText("")
            selectedCharacter = null
            TagsUtils.registerEventSearchReset()
        }

        requireView().findViewById<MaterialButton>(R.id.button_search).setOnClickListener {
            searchedQuery = requireView().findViewById<EditText>(R.id.what_input)?.text?.toString()
            searchedCharacter = selectedCharacter?.copy()
            // Null rather than an empty list when no year is selected.
            searchedDates = adapter.selections.takeIf { it.isNotEmpty() }

            ViewUtils.show(requireView().findViewById<ProgressBar>(R.id.search_loader))
            // Only the character id is sent; the loader shown just above is hidden in
            // searchSuccess or searchError.
            presenter.search(searchedQuery, searchedCharacter?.id, searchedDates)

            TagsUtils.registerEventSearchApply()
        }

        // Goes through the selectedCharacter setter, so the label, the clear icon and the reset
        // button all update.
        requireView().findViewById<ImageView>(R.id.clear_who_input).setOnClickListener {
            selectedCharacter = null
        }
    }

    private fun initTexts() {
        // Every label and hint comes from APTextManager keys rather than from layout resources.
        requireView().findViewById<TextView>(R.id.title).text = APTextManager.getString("search_title")
        requireView().findViewById<TextView>(R.id.what_header).text = APTextManager.getString("search_what")
        requireView().findViewById<TextView>(R.id.who_header).text = APTextManager.getString("search_who")
        requireView().findViewById<EditText>(R.id.what_input).hint = APTextManager.getString("search_what_placeholder")
        requireView().findViewById<TextView>(R.id.who_input).hint = APTextManager.getString("search_who_placeholder")
        requireView().findViewById<TextView>(R.id.years_header).text = APTextManager.getString("search_when")
        requireView().findViewById<MaterialButton>(R.id.button_reset).text = APTextManager.getString("search_reset")
        requireView().findViewById<MaterialButton>(R.id.button_search).text = APTextManager.getString("search_ok")
    }

    override fun getSearchDataSuccess(searchData: SearchData) {
        requireView().findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.hide(it) }
        // The picker click listener is attached only here, so the picker can open only after the
        // search data has loaded, and it receives the loaded personages.
        adapter.setItems(searchData.dates)

        requireView().findViewById<TextView>(R.id.who_input).setOnClickListener {
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(it?.windowToken, 0)

            parentFragmentManager.beginTransaction().apply {
                addToBackStack(null)
                setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)

                // The picker is registered with this fragment as its target and REQ_SEARCH_CHAR,
                // so the chosen character comes back through onActivityResult.
                SearchCharacterFragment
                    .newInstance(searchData.personages)
                    .apply { setTargetFragment(this@SearchFragment, REQ_SEARCH_CHAR) }
                    .run { add(R.id.coordinator_layout, this) }

                commit()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK for this request is handled. A missing extra sets selectedCharacter to
        // null, which clears the selection.
        if (requestCode == REQ_SEARCH_CHAR && resultCode == Activity.RESULT_OK) {
            selectedCharacter = data?.getParcelableExtra<CharacterLite>(EXTRA_CHAR)
        }
    }

    override fun getSearchDataError(throwable: Throwable) {
        requireView().findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.hide(it) }

        Log.e("SearchFragment", "getSearchDataError: ", throwable)
        (activity as? HomeActivity)?.showSnackbar(
            APTextManager.getString("error_occurred")
        )
    }

    override fun searchSuccess(result: SearchResult) {
        requireView().findViewById<ProgressBar>(R.id.search_loader)?.let { ViewUtils.hide(it) }
        // A result counts as empty only when there are no pois and no personage; a dialog is shown
        // instead of the results screen.
        if (result.pois.isNullOrEmpty() && result.personage == null) {
            context?.let {
                AlertDialog.Builder(it)
                    .setTitle(APTextManager.getString("search_no_results_title"))
                    .setMessage(APTextManager.getString("search_no_results"))
                    .setPositiveButton(APTextManager.getString("ok")) { _, _ -> }
                    .show()
            }
        } else {
            // When MapUtils supplies a location through the first callback, the pois are sorted
            // nearest first from that location. Otherwise the results open in the order they
            // arrived.
            MapUtils.doIfInParis(
                context,
                { location ->
                    openResults(result.copy(pois = result.pois?.sortedBy { MapUtils.distanceBetween(location, it.location) }))
                },
                {
                    openResults(result)
                }
            )
        }
    }

    private fun openResults(result: SearchResult) {
        parentFragmentManager.beginTransaction().apply {
            addToBackStack(null)
            setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)

            // Uses the inputs copied when search was pressed, with the dates sorted ascending.
            add(
                R.id.coordinator_layout,
                SearchResultsFragment.newInstance(
                    searchedQuery, searchedCharacter, searchedDates?.sorted(), result
                )
            )

            commit()
        }
    }

    override fun searchError(throwable: Throwable) {
        requireView().findViewById<ProgressBar>(R.id.search_loader)?.let { ViewUtils.hide(it) }

        Log.e("SearchFragment", "searchError: ", throwable)
        (activity as? HomeActivity)?.showSnackbar(
            APTextManager.getString("error_occurred")
        )
    }

    companion object {
        /**
         * The request code and the extra key used to exchange the chosen character with the picker
         * fragment.
         */
        const val REQ_SEARCH_CHAR = 98237
        const val EXTRA_CHAR = "extra_char"

        @JvmStatic
        fun newInstance() = SearchFragment()
    }
}
