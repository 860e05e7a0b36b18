package com.brirolia.app.presentation.features.search

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R

/**
 * Shows the years as cells that a tap selects or deselects. Both callbacks get the cell position,
 * its year and the selections after the change.
 */
class SearchYearRecyclerViewAdapter(
    private var items: List<String>,
    private val onSelect: (position: Int, year: String, selections: List<String>) -> Unit,
    private val onDeselect: (position: Int, year: String, selections: List<String>) -> Unit
) : RecyclerView.Adapter<SearchYearRecyclerViewAdapter.ViewHolder>() {

    private val selectedYears = mutableListOf<String>()

    /**
     * A copy of the selected years, in the order they were selected.
     */
    val selections: List<String>
        get() = selectedYears.toList()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun isSelectionNotEmpty(): Boolean = selectedYears.isNotEmpty()

    /**
     * Deselects every year without calling onDeselect.
     */
    fun clearSelection() {
        selectedYears.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.search_year_item, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val year = items[position]
        holder.year.text = year
        paint(holder, selectedYears.contains(year))

        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (selectedYears.remove(year)) {
                paint(holder, false)
                onDeselect(pos, year, selections)
            } else {
                selectedYears.add(year)
                paint(holder, true)
                onSelect(pos, year, selections)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * A selected cell is dark with light text, an unselected one light with dark text.
     */
    private fun paint(holder: ViewHolder, selected: Boolean) {
        holder.itemView.isSelected = selected
        holder.year.setBackgroundColor(if (selected) COLOR_DARK else COLOR_LIGHT)
        holder.year.setTextColor(if (selected) COLOR_LIGHT else COLOR_DARK)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val year: TextView = view.findViewById(R.id.year)
    }

    companion object {
        private val COLOR_DARK = Color.parseColor("#5E5446")
        private val COLOR_LIGHT = Color.parseColor("#F4F1EC")
    }
}
