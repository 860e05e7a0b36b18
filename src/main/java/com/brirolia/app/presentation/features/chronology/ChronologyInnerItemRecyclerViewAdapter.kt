/*
 * Binds a chronology entry's events into rows that show the date and text, with a link label, an
 * arrow and a row click only for events that name a district or a place. Each holder looks up its
 * child views once. The caller supplies the click callback and can replace the whole list through
 * setItems, which redraws every row.
 */
package com.brirolia.app.presentation.features.chronology

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.data.model.Chronology

/**
 * Starts empty, so no rows appear until setItems is called.
 */
class ChronologyInnerItemRecyclerViewAdapter(
        private var mValues: List<Chronology.ChronologyEvent> = listOf(),
        private val listener: (item: Chronology.ChronologyEvent) -> Unit
) : RecyclerView.Adapter<ChronologyInnerItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chronology_inner_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are recycled, so the link, the arrow and the click are cleared first and set again only
     * when this item has a district or place name.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.date.text = item.displayDate
        holder.title.text = item.text

        holder.link.visibility = View.GONE
        holder.arrow.visibility = View.GONE
        holder.mView.setOnClickListener(null)

        item.nameDistrict?.let { nameDistrict ->
            holder.link.visibility = View.VISIBLE
            holder.arrow.visibility = View.VISIBLE
            holder.link.text = nameDistrict

            holder.mView.setOnClickListener {
                listener(item)
            }
        }

        // When both names are present, the place name is the one shown because it is set last; the
        // click passes the same item either way.
        item.namePoi?.let { namePoi ->
            holder.link.visibility = View.VISIBLE
            holder.arrow.visibility = View.VISIBLE
            holder.link.text = namePoi

            holder.mView.setOnClickListener {
                listener(item)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val date: TextView = mView.findViewById(R.id.date)
        val title: TextView = mView.findViewById(R.id.title)
        val link: TextView = mView.findViewById(R.id.link)
        val arrow: ImageView = mView.findViewById(R.id.icon_arrow)
    }

    fun setItems(items : List<Chronology.ChronologyEvent>) {
        mValues = items
        // Rebinds every row, since no item-level change is reported.
        notifyDataSetChanged()
    }
}
