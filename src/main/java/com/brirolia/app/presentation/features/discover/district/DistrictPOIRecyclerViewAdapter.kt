/*
 * Lists POIs with a name, an optional parent name, the distance from the user, a pin and a
 * favorite toggle. Selecting a POI moves it to the top and switches its pin and favorite icons to
 * their alternate drawables. A partial rebind with a string payload redraws only the pin or only
 * the favorite icon. Favorite state lives in the shared view model and is read again on each bind.
 * Callers report outside favorite changes through onFavAdded and onFavRemoved.
 */
package com.brirolia.app.presentation.features.discover.district

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.utils.MapUtils

class DistrictPOIRecyclerViewAdapter(
    private val itemLayoutId: Int,
    private var mValues: MutableList<POI> = mutableListOf(),
    private val clickListener: ((POI) -> Unit)? = null,
    private val favsViewModel: FavoritesSharedViewModel
) : RecyclerView.Adapter<DistrictPOIRecyclerViewAdapter.ViewHolder>() {

    companion object {
        private const val PAYLOAD_SELECTION = "payload_selection"
        private const val PAYLOAD_FAVORITE = "payload_favorite"
    }

    /**
     * Holds null when nothing is selected. setSelection only ever sets it to 0, because it first
     * moves the chosen item to the top.
     */
    private var selectedIndex: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(itemLayoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.districtName?.let {
            it.text = item.parentName
        }
        holder.title.text = item.name
        // The distance and pin show only when doIfInParis supplies a position. Otherwise both are
        // hidden, so a recycled row does not keep values from an earlier item.
        MapUtils.doIfInParis(
            holder.mView.context,
            {
                onPosAvailable(holder, it, item) },
            {
                onPosUnavailable(holder)
            }
        )

        clickListener?.let { clickListener ->
            holder.mView.setOnClickListener {
                clickListener(item)
            }
        }

        // The pin depends on position, and a null selection never matches, so no row is marked.
        holder.iconLocation.setImageDrawable(ContextCompat.getDrawable(
            holder.mView.context,
            if (selectedIndex != null && selectedIndex == position) {
                R.drawable.icon_pinsmallvert
            } else {
                R.drawable.icon_pinsmallrouge
            }
        ))

        initFavIcon(holder.iconFavorite, item, position)
    }

    private fun onPosAvailable(
        holder: ViewHolder,
        myPosition: Location,
        item: POI
    ) {
        // The straight distance from the user to the POI is formatted by MapUtils for display.
        val distance = MapUtils.distanceBetween(myPosition, item.location)
        holder.distance.text = MapUtils.formatDistance(distance)

        holder.distance.visibility = View.VISIBLE
        holder.iconLocation.visibility = View.VISIBLE
    }

    private fun onPosUnavailable(holder: ViewHolder) {
        holder.distance.visibility = View.GONE
        holder.iconLocation.visibility = View.GONE
    }

    /**
     * RecyclerView's default super implementation runs the full two-argument bind, so the whole
     * row is bound before the payload is handled.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val item = mValues[position]
        if (payloads.isNotEmpty()) {
            // Only the first payload is read. Any string other than the two known keys redraws
            // nothing more.
            when (payloads.first() as String) {
                PAYLOAD_FAVORITE -> {
                    updateFavDrawable(holder.iconFavorite, item, position)
                }
                PAYLOAD_SELECTION -> {
                    holder.iconLocation.setImageDrawable(
                        ContextCompat.getDrawable(
                            holder.mView.context,
                            if (selectedIndex != null && selectedIndex == position) {
                                R.drawable.icon_pinsmallvert
                            } else {
                                R.drawable.icon_pinsmallrouge
                            }
                        ))
                }
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * districtName is nullable because a given item layout may lack that view. The other ids are
     * looked up as non-null, so every layout used must contain them.
     */
    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val districtName: TextView? = mView.findViewById(R.id.district_name)
        val iconFavorite: ImageView = mView.findViewById(R.id.icon_favorite)
        val title: TextView = mView.findViewById(R.id.title)
        val distance: TextView = mView.findViewById(R.id.distance)
        val iconLocation: ImageView = mView.findViewById(R.id.icon_location)
    }

    /**
     * The click toggles the POI in the view model, then asks for a favorite-payload rebind of that
     * POI's row.
     */
    private fun initFavIcon(iconFavorite: ImageView, poi: POI, position: Int) {
        updateFavDrawable(iconFavorite, poi, position)
        iconFavorite.setOnClickListener {
            if (favsViewModel.isPoiFav(poi.id))
                favsViewModel.removePoi(poi)
            else
                favsViewModel.addPoi(poi)
            // The row's current position: a selection may have moved it since it was bound.
            notifyItemChanged(mValues.indexOfFirst { it.id == poi.id }, PAYLOAD_FAVORITE)
        }
    }

    private fun updateFavDrawable(iconFavorite: ImageView, poi: POI, position: Int) {
        iconFavorite.setImageDrawable(
            ContextCompat.getDrawable(
                iconFavorite.context,
                when (selectedIndex == position) {
                    true -> if (favsViewModel.isPoiFav(poi.id)) R.drawable.ui_favorispleinvert else R.drawable.ui_favorisvidevert
                    false -> if (favsViewModel.isPoiFav(poi.id)) R.drawable.ui_favorisplein else R.drawable.ui_favorisvide
                }
            )
        )
    }

    /**
     * Moves the POI with this id to index 0 and selects it, so the id must be in the list. For
     * example, with the id at index 3, the item is removed at 3 and inserted at 0. Both moves are
     * reported to RecyclerView, then row 0 gets a selection payload.
     */
    fun setSelection(id: Int) {
        val startingIndex = mValues.indexOfFirst { it.id == id }
        val item = mValues.removeAt(startingIndex)
        mValues.add(0, item)

        // Any earlier selection sat at index 0, so after the insert it is at index 1 and needs its
        // icons reset.
        val hadExistingSelection = selectedIndex != null
        selectedIndex = 0
        if (startingIndex != 0) {
            notifyItemRemoved(startingIndex)
            notifyItemInserted(0)
        }
        notifyItemChanged(0, PAYLOAD_SELECTION)
        if (hadExistingSelection)
            notifyItemChanged(1, PAYLOAD_SELECTION)
    }

    /**
     * Clears the selection and rebinds only the row that held it. Does nothing when nothing is
     * selected.
     */
    fun removeSelection() {
        selectedIndex?.let {
            selectedIndex = null
            notifyItemChanged(it, PAYLOAD_SELECTION)
        }
    }

    /**
     * Redraws the heart after a favorite changed elsewhere. A POI not in this list gives -1 and is
     * ignored.
     */
    fun onFavAdded(poi: POI) {
        val indexOfPoi = mValues.indexOfFirst { it.id == poi.id }

        if (indexOfPoi != -1) {
            notifyItemChanged(indexOfPoi, PAYLOAD_FAVORITE)
        }
    }

    /**
     * Works like onFavAdded: the view model already holds the new state, so the rebind just
     * redraws the heart.
     */
    fun onFavRemoved(poi: POI) {
        val indexOfPoi = mValues.indexOfFirst { it.id == poi.id }
        if (indexOfPoi != -1) {
            notifyItemChanged(indexOfPoi, PAYLOAD_FAVORITE)
        }
    }

}
