/*
 * Shows characters as cards, optionally grouped under classification headers, and filters them by
 * name. The full list and the displayed list are held apart: setItems and filter replace the
 * displayed list, and DiffUtil compares the old and new lists to send the RecyclerView
 * fine-grained change events. Section titles are rebuilt from the displayed list after each change
 * and feed the SectionIndexer methods, which assume characters arrive grouped by classification.
 * Favorite state is read from the shared view model on each bind, and favorite changes refresh one
 * row through a payload.
 */
package com.brirolia.app.presentation.features.characters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.view_model.FavoritesSharedViewModel

/**
 * When onFavoriteClick is given, it replaces the built-in favorite toggle; listener receives taps
 * on the whole card.
 */
class CharacterRecyclerViewAdapter(private var allValues: MutableList<Character> = mutableListOf(),
                                   private val itemLayoutId: Int,
                                   private val favsViewModel: FavoritesSharedViewModel,
                                   private val hasSeparators: Boolean = true,
                                   private val listener: (Character) -> Unit,
                                   internal val onFavoriteClick: ((CharacterRecyclerViewAdapter, Character, position: Int) -> Unit)? = null)
    : RecyclerView.Adapter<CharacterRecyclerViewAdapter.ViewHolder>(), SectionIndexer {

    /**
     * This starts as the same list object as allValues, so changes to allValues show here until
     * filter replaces it.
     */
    private var filteredValues: List<Character> = allValues
    private var sections: Array<String>

    init {
        sections = refreshSections(allValues)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredValues[position]
        // A header is drawn on the first row of each run of equal classifications. For
        // classifications A, A, B the headers appear at positions 0 and 2.
        if (hasSeparators && (position == 0 || filteredValues[position-1].classification != item.classification))
            showSectionSep(holder, item.classification)
        else
            hideSectionSep(holder)
        holder.intro.text = APTextManager.getString("characters_list_intro")
        holder.name.text = item.name
        holder.function.text = item.function
        // The same drawable is shown while the image loads and when loading fails.
        Glide.with(holder.image)
            .load(item.vignette?.url)
            .placeholder(R.drawable.visuel_placeholderpersonnages)
            .error(R.drawable.visuel_placeholderpersonnages)
            .into(holder.image)
        with(holder.cardView ) {
            setOnClickListener { listener(item) }
            initFavIcon(holder, item)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The default super implementation runs the full bind, so the payload branch below only
        // refreshes the icon again afterwards.
        super.onBindViewHolder(holder, position, payloads)
        val item = filteredValues[position]
        if(payloads.isNotEmpty()) {
            // Only String payloads are expected, and only the first payload is read.
            when (payloads.first() as String) {
                PAYLOAD_FAV -> updateFavIcon(holder.iconFavorite, item)
            }
        }
    }

    private fun initFavIcon(holder: ViewHolder, item: Character) {
        updateFavIcon(holder.iconFavorite, item)
        holder.iconFavorite.setOnClickListener {
            // Without a callback, the favorite state is toggled directly here
            onFavoriteClick?.invoke(this, item, holder.adapterPosition)
                ?: run {
                    // The rebind this posts runs on a later layout pass, after the toggle below
                    // has changed the state that updateFavIcon reads.
                    notifyItemChanged(holder.adapterPosition, PAYLOAD_FAV)
                    if(favsViewModel.isCharFav(item.id)) {
                        favsViewModel.removeChar(item)
                    }
                    else {
                        favsViewModel.addChar(item)
                    }
                }
        }
    }

    private fun updateFavIcon(iconFav: ImageView, item: Character) {
        iconFav.setImageDrawable(ContextCompat.getDrawable(iconFav.context,
            if (favsViewModel.isCharFav(item.id))
                R.drawable.ui_favorisplein else R.drawable.ui_favorisvide))
    }

    private fun refreshSections(values: List<Character>): Array<String> {
        // Titles keep the order in which they first appear. For A, A, B, A this gives [A, B],
        // which matches the headers only when the list is grouped.
        val newSections = values.map { it.classification }.distinct().toTypedArray()
        sections = newSections
        return sections
    }

    fun setItems(items: List<Character>) {
        // A fresh copy is taken, so later removals do not change the caller's list.
        allValues = items.toMutableList()
        // The diff runs before filteredValues is reassigned, so it compares the old displayed rows
        // with the new full list. Any active filter is dropped.
        updateList(filteredValues, allValues)
        filteredValues = allValues
        sections = refreshSections(filteredValues)
        Log.d(CharacterRecyclerViewAdapter::class.java.simpleName, "setItems: sections: ${sections.joinToString()}")
    }

    override fun getItemCount() = filteredValues.size

    private fun showSectionSep(holder: ViewHolder, classification: String) {
        holder.sectionName?.text = classification
        holder.sectionName?.visibility = View.VISIBLE
        holder.sectionSep?.visibility = View.VISIBLE
    }

    private fun hideSectionSep(holder: ViewHolder) {
        holder.sectionName?.visibility = View.GONE
        holder.sectionSep?.visibility = View.GONE
    }

    fun removeAt(position: Int) {
        allValues.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Removes the character from both lists and notifies its displayed position, if shown.
     */
    fun remove(character: Character) {
        // The position is looked up in the displayed list before removal, because that position is
        // what the RecyclerView knows.
        val pos = filteredValues.indexOfFirst { it.id == character.id }
        allValues.removeAll { it.id == character.id }
        if (pos != -1) {
            // Without a filter both names hold the same list, already updated above.
            if (filteredValues !== allValues) filteredValues = filteredValues.filterNot { it.id == character.id }
            notifyItemRemoved(pos)
        }
    }

    fun favChange(character: Character) {
        // The position in the displayed list, filtered or not, is the adapter position.
        val pos = filteredValues.indexOfFirst { it.id == character.id }
        if (pos != -1)
            notifyItemChanged(pos, PAYLOAD_FAV)
    }

    fun filter(f: String): List<Character> {
        // Matching ignores case and accepts any substring. An empty string matches every name,
        // which restores the full list.
        val filtered = allValues.filter { it.name.contains(f, true) }
        updateList(filteredValues, filtered)
        filteredValues = filtered
        sections = refreshSections(filteredValues)
        return filtered
    }

    /**
     * The section views are nullable so layouts without them still bind; the safe calls then do
     * nothing.
     */
    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val cardView: CardView = mView.findViewById(R.id.card_view)
        val sectionName: TextView? = mView.findViewById(R.id.section_name)
        val sectionSep: View? = mView.findViewById(R.id.section_sep)
        val intro: TextView = mView.findViewById(R.id.card_presentation)
        val name: TextView = mView.findViewById(R.id.name)
        val function: TextView = mView.findViewById(R.id.function)
        val image: ImageView = mView.findViewById(R.id.image)
        val iconFavorite: ImageView = mView.findViewById(R.id.icon_favorite)
    }

    override fun getSections() = sections

    /**
     * This returns the index in sections of the row's classification. With sections [A, B] and
     * rows A, A, B, position 1 gives 0.
     */
    override fun getSectionForPosition(position: Int)
        = sections.indexOfFirst{it == filteredValues[position].classification }

    /**
     * This returns the first displayed row of that section. With the same data, section 1 gives
     * position 2.
     */
    override fun getPositionForSection(sectionIndex: Int)
        = filteredValues.indexOfFirst{it.classification == sections[sectionIndex]}

    private fun updateList(oldItems : List<Character>, newItems : List<Character>) {
        // calculateDiff runs on the calling thread, and dispatchUpdatesTo sends inserts, removes,
        // moves and changes to this adapter.
        val diffs = DiffUtil.calculateDiff(DiffUtilCallBack(oldItems, newItems))
        diffs.dispatchUpdatesTo(this)
    }

    private class DiffUtilCallBack(private val oldItems: List<Character> , private val newItems: List<Character>)
        : DiffUtil.Callback(){

        /**
         * Rows are the same item when their ids match; areContentsTheSame then uses equals to
         * decide whether the row needs rebinding.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
            = oldItems[oldItemPosition].id == newItems[newItemPosition].id

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
                = oldItems[oldItemPosition] == newItems[newItemPosition]

        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size
    }

    companion object {
        private const val PAYLOAD_FAV = "payload_fav"
    }
}
