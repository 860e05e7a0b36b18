/*
 * Shows one row per Chronology entry with its year and a nested list of that entry's events. Each
 * bind gives the row a new inner adapter whose click handler opens a district or POI detail
 * screen, added over the activity's coordinator layout and pushed on the back stack. The first row
 * bound keeps its inner list's recycled view pool, and every later bind hands that pool to its
 * inner list. setItems swaps the data and redraws every row.
 */
package com.brirolia.app.presentation.features.chronology

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.data.model.Chronology
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.utils.TagsUtils

class ChronologyRecyclerViewAdapter(
    private var mValues: List<Chronology> = listOf(),
    private val listener: ((Chronology) -> Unit)? = null
) : androidx.recyclerview.widget.RecyclerView.Adapter<ChronologyRecyclerViewAdapter.ViewHolder>() {

    /**
     * Null until the first bind; afterwards holds the first inner list's pool for reuse by later
     * rows.
     */
    private var sharedPool: androidx.recyclerview.widget.RecyclerView.RecycledViewPool? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chronology_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chronology = mValues[position]
        holder.year.text = chronology.year
        holder.innerRecyclerView.adapter = ChronologyInnerItemRecyclerViewAdapter(
            chronology.events,
            {
                // A district link takes priority over a POI link; only the POI branch records the
                // chronology tag event, and an event with neither link yields null, so the click
                // does nothing.
                val fragment: BaseFragment? = when {
                    it.linkDistrict != null -> DistrictDetailFragment.newInstance(it.linkDistrict)
                    it.linkPoi != null -> {
                        TagsUtils.registerEventChronology()
                        POIDetailFragment.newInstance(it.linkPoi)
                    }
                    else -> null
                }

                // If the row's context is not a FragmentActivity, the safe-call chain stops and no
                // screen opens.
                if (fragment != null) {
                    (holder.mView.context as? FragmentActivity)?.supportFragmentManager?.beginTransaction()
                            ?.addToBackStack(null)
                            ?.setCustomAnimations(R.anim.slide_in_right, R.anim.still, R.anim.still, R.anim.slide_out_right)
                            ?.add(R.id.coordinator_layout, fragment)
                            ?.commit()
                }
            })

        // The first inner list's pool is shared with all the other inner lists
        if (sharedPool == null) {
            sharedPool = holder.innerRecyclerView.recycledViewPool
        } else {
            holder.innerRecyclerView.setRecycledViewPool(
                sharedPool
            )
        }
    }


    override fun getItemCount(): Int = mValues.size

    fun setItems(items: List<Chronology>) {
        // Stores a copy, so later changes to the caller's list are not seen here.
        this.mValues = items.toMutableList()
        notifyDataSetChanged()
    }

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val year: TextView = mView.findViewById(R.id.year)
        val innerRecyclerView: RecyclerView = mView.findViewById(R.id.dynamic_views_layout)
    }
}
