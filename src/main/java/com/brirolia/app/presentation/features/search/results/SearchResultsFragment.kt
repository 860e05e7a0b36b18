/*
 * Shows the outcome of a search: a header with the result count and a styled sentence summing up
 * the filters, an optional character card, and a list of POIs. newInstance packs the inputs into
 * the arguments Bundle, and onCreate unpacks them into fields. onViewCreated then wires the
 * toolbar and the scroll-driven header collapse before running the three init steps, all of which
 * read `results`. Favourite state lives in an activity-scoped shared view model, whose
 * added/removed LiveData events keep the heart icons in sync. Tapping the character or a POI adds
 * a detail fragment over coordinator_layout and pushes it on the back stack.
 */
package com.brirolia.app.presentation.features.search.results

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.model.CharacterLite
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.model.SearchResult
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.characters.CharacterDetailFragment
import com.brirolia.app.presentation.features.discover.district.DistrictPOIRecyclerViewAdapter
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.utils.TagsUtils

/**
 * Must be created through newInstance, since onCreate expects the arguments Bundle to carry a
 * SearchResult.
 */
class SearchResultsFragment: BaseFragment() {

    /**
     * Scoped to the activity, so favourites toggled here are the same instance other fragments of
     * that activity observe.
     */
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()
    /**
     * Set only in onCreate; if the fragment has no arguments it stays uninitialized and the first
     * read in initTexts throws.
     */
    private lateinit var results: SearchResult

    private var query: String? = null
    private var selectedCharacter: CharacterLite? = null
    private var dates: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            query = it.getString(ARG_QUERY)
            selectedCharacter = it.getParcelable(ARG_CHAR)
            // Dates travel as a String array in the Bundle and are turned back into a list here;
            // absent stays null.
            dates = it.getStringArray(ARG_DATES)?.toList()
            // The `!!` makes a missing results parcelable fail immediately rather than later in
            // the view setup.
            results = it.getParcelable<SearchResult>(ARG_RESULTS)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    /**
     * The init calls run after the view exists because each one looks up its widgets through
     * requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TagsUtils.registerViewSearchResults()


        /**
         * We set up views.
         */
        // Set toolbar.
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_retourblanc, context?.theme))
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        requireView().findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE

        // Set toolbar scroll listener to shrink and fade the header.
        setToolbarScrollListener()

        initTexts()
        initCharacterLayout()
        initPois()
    }

    /**
     * We initialize all textviews of the header.
     * Title will indicate the number of results and subtitle will show the query if some exist.
     */
    private fun initTexts() {
        // A null POI list counts as zero and the character counts as one, e.g. 3 POIs plus a
        // character gives 4.
        val numberofResults = (results.pois?.size ?: 0) + (if (results.personage == null) 0 else 1)
        // The singular key is used for both 0 and 1.
        requireView().findViewById<TextView>(R.id.title).text = numberofResults.toString() + " " + APTextManager.getString(if (numberofResults <= 1) "result" else "results" )

        // If no [query] nor [selectedCharacter] nor [dates] were selected by filters, we don't show the subtitle.
        if (query == null && selectedCharacter == null && (dates == null || dates!!.isEmpty())) return

        val subtitle = requireView().findViewById<TextView>(R.id.subtitle)
        // The sentence is built piece by piece, e.g. query "park", a character and dates [a, b, c]
        // give: looked_for park and Name in a, b and c. A non-null but empty query passes the
        // early return and yields only the lead-in and the final period.
        val subtitleSpan = SpannableStringBuilder(APTextManager.getString("search_looked_for"))

        if (query != null && query!!.isNotEmpty()) {
            subtitleSpan.append(" ")
            appendWithStyle(subtitleSpan, query!!)
        }
        selectedCharacter?.let {
            // The "and" connector is added only when query text was written before the character
            // name.
            if (query != null && query!!.isNotEmpty()) {
                subtitleSpan.append(" ")
                subtitleSpan.append(APTextManager.getString("search_and"))
            }
            subtitleSpan.append(" ")
            appendWithStyle(subtitleSpan, it.name)
        }
        dates?.let {
            if (it.isNotEmpty()) {
                subtitleSpan.append(" ")
                subtitleSpan.append(APTextManager.getString("search_in"))
                subtitleSpan.append(" ")
                // Every date except the last is appended with a trailing ", "; with a single date
                // this loop runs zero times.
                for (date in it.subList(0, it.size - 1)) {
                    appendWithStyle(subtitleSpan, date)
                    subtitleSpan.append(", ")
                }
                if (it.size > 1)
                    // The last ", " (two chars) becomes " and ", so [a, b, c] turns "a, b, " into
                    // "a, b and " before "c" is appended.
                    subtitleSpan.replace(subtitleSpan.length - 2, subtitleSpan.length,
                        " ${APTextManager.getString("search_and")} ")
                appendWithStyle(subtitleSpan, it.last())
            }
        }
        subtitleSpan.append('.')
        subtitle.text = subtitleSpan
    }

    /**
     * We initialize the header item for a character.
     */
    private fun initCharacterLayout() {
        // The card is filled when the result has a character and hidden otherwise.
        val layout = requireView().findViewById<View>(R.id.character_layout)
        results.personage?.let {
            Glide.with(layout)
                .load(it.vignette?.url)
                .placeholder(R.drawable.visuel_placeholderpersonnages)
                .error(R.drawable.visuel_placeholderpersonnages)
                .into(layout.findViewById(R.id.image))

            layout.findViewById<TextView>(R.id.card_presentation).text = APTextManager.getString("characters_list_intro")
            layout.findViewById<TextView>(R.id.name).text = it.name
            layout.findViewById<TextView>(R.id.function).text = it.function

            // The captured character is what the detail fragment receives.
            layout.setOnClickListener { _ ->
                parentFragmentManager.beginTransaction().run {
                    addToBackStack(null)
                    setCustomAnimations(
                        R.anim.slide_in_right, R.anim.still,
                        R.anim.still, R.anim.slide_out_right
                    )
                    add(R.id.coordinator_layout, CharacterDetailFragment.newInstance(it))
                    commit()
                }
            }

            // Only the filled state is set here; a non-favourite keeps whatever icon the layout
            // defines.
            if (favsViewModel.isCharFav(it.id)) layout.findViewById<ImageView>(R.id.icon_favorite).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_favorisplein, context?.theme))
            // Events for other characters are ignored by the id check. Observing with
            // viewLifecycleOwner stops updates once the view is destroyed.
            favsViewModel.addedChar.observe(viewLifecycleOwner) { char: Character ->
                if (char.id == it.id) {
                    requireView().findViewById<View>(R.id.character_layout).findViewById<ImageView>(R.id.icon_favorite).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_favorisplein, context?.theme))
                }
            }
            favsViewModel.removedChar.observe(viewLifecycleOwner) { char: Character ->
                if (char.id == it.id) {
                    requireView().findViewById<View>(R.id.character_layout).findViewById<ImageView>(R.id.icon_favorite).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_favorisvide, context?.theme))
                }
            }
            // The click only changes the view model; the icon itself is updated by the two
            // observers above.
            layout.findViewById<ImageView>(R.id.icon_favorite).setOnClickListener { _ ->
                if (favsViewModel.isCharFav(it.id)) favsViewModel.removeChar(it)
                else favsViewModel.addChar(it)
            }
        } ?: let {
            // Hides the card when the result has no character.
            layout.visibility = View.GONE
        }
    }

    /**
     * We initialize all POI results in a recyclerview.
     * Adapter is here : [DistrictPOIRecyclerViewAdapter]
     */
    private fun initPois() {
        // A null POI list becomes an empty mutable list, so the adapter always gets a list.
        val poiList: MutableList<POI> = results.pois?.toMutableList() ?: mutableListOf()

        val onClickPoi: (POI) -> Unit = { poi: POI ->
            parentFragmentManager.beginTransaction().run {
                addToBackStack(null)
                setCustomAnimations(
                    R.anim.slide_in_right, R.anim.still,
                    R.anim.still, R.anim.slide_out_right
                )
                add(R.id.coordinator_layout, POIDetailFragment.newInstance(poi))
                commit()
            }
        }
        // The adapter also receives the view model, so it can read favourite state for each row.
        val adapter = DistrictPOIRecyclerViewAdapter(R.layout.favorites_poi_item, poiList, onClickPoi, favsViewModel)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter

        // Favourite changes made anywhere in the activity are forwarded so the adapter can refresh
        // the matching rows.
        favsViewModel.addedPoi.observe(viewLifecycleOwner) {
            adapter.onFavAdded(it)
        }
        favsViewModel.removedPoi.observe(viewLifecycleOwner) {
            adapter.onFavRemoved(it)
        }
    }

    /**
     * Shrinks the header and fades its texts in proportion to the scroll offset.
     */
    private fun setToolbarScrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                // Cached original header height. 0 means not yet read, and the first scroll event
                // only records it without changing anything. Keeping the first value means later
                // ratios use the unshrunk height.
                var measuredHeight: Int = 0
                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int,
                ) {
                    if (measuredHeight == 0) {
                        measuredHeight = requireView().findViewById<ConstraintLayout>(R.id.header_layout).measuredHeight
                    } else {
                        // With height 400 and scrollY 200: res = 1 - 0.5 * 0.7 = 0.65, so the
                        // header becomes 260 px, and the text alpha is 1 - 0.5 * 1.1 = 0.45. At
                        // scrollY equal to the height, the header keeps 30 %.
                        var res = 1f - (v.scrollY.toFloat() / measuredHeight) * 0.7f
                        requireView().findViewById<TextView>(R.id.title).alpha = 1f - (v.scrollY.toFloat() / measuredHeight) * 1.1f
                        requireView().findViewById<TextView>(R.id.subtitle).alpha = 1f - (v.scrollY.toFloat() / measuredHeight) * 1.1f

                        requireView().findViewById<ConstraintLayout>(R.id.header_layout).also { constraintLayout ->
                            val params = requireView().findViewById<ConstraintLayout>(R.id.header_layout).layoutParams
                            // Past scrollY = height / 0.7 the product turns negative, so it is
                            // clamped to 0.
                            params.height = (res * measuredHeight).toInt().coerceAtLeast(0)
                            constraintLayout.layoutParams = params
                        }
                    }
                }
            }
        )
    }

    /**
     * Appends text in bold accent colour. The bold span's range is the last toAppend.length
     * characters, which is exactly what was just appended. New span objects are made on each call
     * because setting an already attached span again would move it rather than add a second one.
     */
    private fun appendWithStyle(builder: SpannableStringBuilder, toAppend: String) {
        val color = ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.colorAccentLight, context?.theme))
        val style = StyleSpan(Typeface.BOLD)
        builder.append(toAppend, color, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(style, builder.length - toAppend.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }


    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    companion object {
        private const val ARG_QUERY = "arg_query"
        private const val ARG_CHAR = "arg_char"
        private const val ARG_DATES = "arg_dates"
        private const val ARG_RESULTS = "arg_results"

        /**
         * Stores a null dates list as a null array, which onCreate reads back as null. The
         * character and results must be Parcelable to fit in the Bundle.
         */
        @JvmStatic
        fun newInstance(
            query: String?,
            character: CharacterLite?,
            dates: List<String>?,
            results: SearchResult
            ): SearchResultsFragment {

            return SearchResultsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_QUERY, query)
                    putParcelable(ARG_CHAR, character)
                    putStringArray(ARG_DATES, dates?.toTypedArray())
                    putParcelable(ARG_RESULTS, results)
                }
            }
        }
    }
}
