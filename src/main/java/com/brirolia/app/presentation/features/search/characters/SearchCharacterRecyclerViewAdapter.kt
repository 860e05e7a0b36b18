/*
 * Keeps the full character list and the subset currently on screen, and binds each row's name and
 * function text from that subset. filter and removeFilter build a new subset, diff it against the
 * shown one with DiffUtil, then store and return it. The row positions and count come from the
 * filtered list, and a row click passes that row's item to the callback.
 */
package com.brirolia.app.presentation.features.search.characters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.data.model.CharacterLite

class SearchCharacterRecyclerViewAdapter(
    private val allValues: List<CharacterLite>,
    private val onItemClickListener: (CharacterLite) -> Unit
) : RecyclerView.Adapter<SearchCharacterRecyclerViewAdapter.ViewHolder>() {

    /**
     * Starts as the same list as allValues, so every character is shown before any filter runs.
     */
    private var filteredValues: List<CharacterLite> = allValues

    /**
     * Always filters from allValues rather than from the last result, so a shorter query widens
     * the match again. The match is a case-insensitive substring, so "an" matches both "Anna" and
     * "Dean".
     */
    fun filter(f: String): List<CharacterLite> {
        val tempList = allValues.filter {
            it.name.contains(f, ignoreCase = true)
        }

        // The old subset is passed in before the field is replaced, so the diff compares what is
        // on screen with what comes next.
        updateList(filteredValues, tempList)

        filteredValues = tempList

        return filteredValues
    }

    fun removeFilter(): List<CharacterLite> {
        updateList(filteredValues, allValues)

        filteredValues = allValues

        return filteredValues
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_character_item, parent, false)
            )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredValues[position]
        holder.name.text = item.name
        holder.function.text = item.function

        with(holder.itemView) {
            // The listener is set again on each bind because holders are recycled, and each one
            // captures the item bound at that moment.
            setOnClickListener { onItemClickListener(item) }
        }
    }

    override fun getItemCount(): Int = filteredValues.size

    /**
     * Computes the difference between both lists and dispatches the changes to this adapter.
     */
    private fun updateList(oldItems: List<CharacterLite>, newItems: List<CharacterLite>) {
        val diffCallback = DiffUtilCallBack(oldItems, newItems)

        val diffResult = DiffUtil.calculateDiff(diffCallback)

        diffResult.dispatchUpdatesTo(this)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val function: TextView = view.findViewById(R.id.function)
    }

    private class DiffUtilCallBack(private val oldItems: List<CharacterLite>, private val newItems: List<CharacterLite>): DiffUtil.Callback() {

        /**
         * Rows with the same id count as the same item, so DiffUtil can keep or move them instead
         * of removing and inserting them.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].id == newItems[newItemPosition].id
        }

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses CharacterLite's equals, and a false result makes DiffUtil report a change so
            // that row is bound again.
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

    }

}
