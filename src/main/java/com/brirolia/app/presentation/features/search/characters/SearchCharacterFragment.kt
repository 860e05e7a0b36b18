/*
 * Shows a searchable list of the characters passed in through the fragment arguments and returns
 * the one the user picks. newInstance stores the list as a parcelable array, and onCreate reads it
 * back into characters before onViewCreated builds the adapter. Each edit of the search field asks
 * the adapter to filter or reset its rows, and the list it returns decides whether the no-match
 * label is visible. A row click sends the character to the target fragment through
 * onActivityResult, then hides the keyboard and pops this fragment off the back stack.
 */
package com.brirolia.app.presentation.features.search.characters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.brirolia.app.R
import com.brirolia.app.data.model.CharacterLite
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.search.SearchFragment
import com.brirolia.app.presentation.utils.ViewUtils

class SearchCharacterFragment: BaseFragment() {

    /**
     * Set only in onCreate, and only when arguments exist, so a fragment built without newInstance
     * throws when onViewCreated first reads it.
     */
    private lateinit var characters: List<CharacterLite>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            // Cast one by one: restored from a parcel, the array is a plain Parcelable array.
            characters = args.getParcelableArray(ARG_CHARS)!!.map { it as CharacterLite }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_search_character, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after the view exists, because initTexts looks up its label through
        // requireView.
        initTexts()

        //Toolbar management
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_fermerblanc, context?.theme))
        // Closing without a pick hides the keyboard tied to search_input and pops back, so no
        // result is sent to the target fragment.
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            context?.also {
                ViewUtils.hideKeyboardFrom(it, requireView().findViewById(R.id.search_input))
            }
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE

        // The click callback packs the chosen character into an intent extra and calls the target
        // fragment's onActivityResult directly with REQ_SEARCH_CHAR and RESULT_OK.
        val adapter = SearchCharacterRecyclerViewAdapter(characters) {
            val intent = Intent()
            intent.putExtra("extra_char", it)
            // With no target fragment set, the safe call skips delivery, but the fragment still
            // closes below.
            targetFragment?.onActivityResult(SearchFragment.REQ_SEARCH_CHAR, Activity.RESULT_OK, intent)

            context?.also {
                ViewUtils.hideKeyboardFrom(it, requireView().findViewById(R.id.search_input))
            }
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.recycler_view).context, DividerItemDecoration.VERTICAL)
        )

        requireView().findViewById<EditText>(R.id.search_input).hint = APTextManager.getString("home_search_placeholder")
        requireView().findViewById<EditText>(R.id.search_input).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Non-empty text filters rows by name and empty text restores the full list, so
            // deleting the query undoes the filter. For example, a query no name contains returns
            // an empty list and shows the label. Clearing the text while characters is empty also
            // shows it.
            override fun afterTextChanged(s: Editable?) {
                // Overwritten by both branches below, so this empty list is never what the label
                // is tested against.
                var filteredList = listOf<CharacterLite>()
                if (s != null && s.isNotEmpty()) {
                    filteredList = adapter.filter(s.toString())
                } else {
                    filteredList = adapter.removeFilter()
                }

                requireView().findViewById<TextView>(R.id.no_match_label).visibility =
                    if (filteredList.isEmpty()) View.VISIBLE
                    else View.GONE
            }

        })
    }

    fun initTexts() {
        requireView().findViewById<TextView>(R.id.no_match_label).text = APTextManager.getString("characters_search_no_result")
    }

    companion object {
        private const val ARG_CHARS = "arg_chars"

        /**
         * The list becomes an array because the bundle stores a parcelable array, and onCreate
         * converts it back to a list under the same key.
         */
        @JvmStatic
        fun newInstance(personages: List<CharacterLite>) =
            SearchCharacterFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray(ARG_CHARS, personages.toTypedArray())
                }
            }
    }
}
