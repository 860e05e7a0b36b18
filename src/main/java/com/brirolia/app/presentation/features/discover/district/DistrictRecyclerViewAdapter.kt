/*
 * Shows districts as cards with a picture, name, POI count and, when a position is available, the
 * distance from the user. setItems replaces the whole list and redraws every card. A click on a
 * card passes that district to the optional listener.
 */
package com.brirolia.app.presentation.features.discover.district

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.presentation.utils.MapUtils
import com.brirolia.app.presentation.widget.OutlinedTextView

class DistrictRecyclerViewAdapter(
    private var mValues: MutableList<District> = mutableListOf(),
    private val listener: ((District) -> Unit)? = null
) : RecyclerView.Adapter<DistrictRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.district_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        val poiCount = item.pois.size
        // The plural key is used only above one, so counts of 0 and 1 take the singular text. For
        // 3 the card reads "3", a space, then the "pois" string.
        val suffix = " " + APTextManager.getString(if (poiCount > 1) "pois" else "poi")

        holder.poiCount.text = poiCount.toString() + suffix
        holder.name.text = item.name
        // Glide loads item.picture asynchronously into the card's image view.
        Glide.with(holder.mView)
            .load(item.picture)
            .into(holder.image)

        listener?.let { mListener ->
            holder.mView.setOnClickListener {
                mListener(item)
            }
        }

        // The distance and pin show only when doIfInParis supplies a position. Otherwise both are
        // hidden, so recycled cards drop stale distances.
        MapUtils.doIfInParis(
            holder.mView.context,
            { myPosition ->
                val distance = MapUtils.distanceBetween(myPosition, item.location)
                holder.distance.text = MapUtils.formatDistance(distance)

                holder.distance.visibility = View.VISIBLE
                holder.iconLocation.visibility = View.VISIBLE
            },
            {
                holder.distance.visibility = View.GONE
                holder.iconLocation.visibility = View.GONE
            }
        )
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter.
     * notifyDataSetChanged then rebinds every card.
     */
    fun setItems(items: List<District>) {
        mValues = items.toMutableList()
        notifyDataSetChanged()
    }

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val poiCount: TextView = mView.findViewById(R.id.poi_count)
        val name: TextView = mView.findViewById<OutlinedTextView>(R.id.name)
        val distance: TextView = mView.findViewById<OutlinedTextView>(R.id.distance)
        val image: ImageView = mView.findViewById(R.id.image)
        val iconLocation: ImageView = mView.findViewById(R.id.icon_location)
    }

}
