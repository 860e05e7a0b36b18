/*
 * Shows favorite POIs in a RecyclerView, each row with its parent name, its name, an optional
 * distance and a filled favorite icon. The adapter owns a mutable list that callers change through
 * setItems, clear, add and remove; of these, add and remove notify RecyclerView of their single
 * change. Binding a row wires three paths: a row tap goes to listener, the favorite icon removes
 * the POI through FavoritesSharedViewModel and then reports it with onItemRemoved, and MapUtils
 * decides whether a distance from the current location is shown. MyDiffCallback matches POIs by id
 * and then compares them with equals.
 */
package com.brirolia.app.presentation.features.favorites.poi

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.utils.MapUtils

/**
 * listener receives the tapped POI; onItemRemoved receives the removed POI and the position
 * captured when its row was bound.
 */
class FavoritesPoiRecyclerViewAdapter(
        private var mValues: MutableList<POI> = mutableListOf(),
        private val listener: (POI) -> Unit,
        private val favsViewModel: FavoritesSharedViewModel,
        private val onItemRemoved: (POI, Int) -> Unit
) : RecyclerView.Adapter<FavoritesPoiRecyclerViewAdapter.ViewHolder>() {

    /**
     * Returns the live backing list rather than a copy, so changes made through it reach the
     * adapter without any notify call.
     */
    val values get() = mValues

    override fun onCreateViewHolder(
            parent: ViewGroup,
            type: Int
    ): FavoritesPoiRecyclerViewAdapter.ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.favorites_poi_item, parent, false)
        )
    }

    override fun onBindViewHolder(
            holder: FavoritesPoiRecyclerViewAdapter.ViewHolder,
            position: Int
    ) {
        val item = mValues[position]
        holder.districtName.text = item.parentName
        holder.title.text = item.name

        holder.mView.setOnClickListener { listener(item) }

        initDistanceText(holder, item)

        // adapterPosition is read at bind time, and the click handler later reports that captured
        // value.
        initFavIcon(holder.iconFavorite, item, holder.adapterPosition)
    }

    private fun initDistanceText(holder: ViewHolder, item: POI) {
        // The first lambda receives a Location and fills in the distance; the second hides the
        // distance text and its icon, so a recycled row does not keep its previous item's
        // distance.
        MapUtils.doIfInParis(holder.mView.context, { onPosAvailable(holder, it, item) }) {
            onPosUnavailable(holder)
        }
    }

    private fun onPosAvailable(holder: ViewHolder, location: Location, item: POI) {
        val distance = MapUtils.distanceBetween(location, item.location)
        holder.distance.text = MapUtils.formatDistance(distance)

        holder.distance.visibility = View.VISIBLE
        holder.iconLocation.visibility = View.VISIBLE
    }

    private fun onPosUnavailable(holder: ViewHolder) = with(holder) {
        distance.visibility = View.GONE
        iconLocation.visibility = View.GONE
    }

    override fun getItemCount(): Int = mValues.size

    private fun initFavIcon(iconFavorite: ImageView, poi: POI, position: Int) {

        // Every row here is a favorite, so the icon is always the filled drawable.
        setFavDrawable(iconFavorite)

        iconFavorite.setOnClickListener {

            // The view model is updated first, then the owner is told the POI and its bound
            // position.
            favsViewModel.removePoi(poi)
            onItemRemoved(poi, position)
        }
    }

    private fun setFavDrawable(iconFavorite: ImageView) {
        iconFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                        iconFavorite.context,
                        R.drawable.ui_favorisplein
                )
        )
    }

    class MyDiffCallback(
            private val oldList: List<POI>,
            private val newList: List<POI>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * A matching id means the same POI even if other fields changed; areContentsTheSame then
         * uses equals to decide whether the row must be rebound.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].id == newList[newItemPosition].id

        override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
        ): Boolean = oldList[oldItemPosition] == newList[newItemPosition]

    }

    fun setItems(items: List<POI>) {
        // Stores a new mutable copy, so later edits to items do not reach the adapter; no notify
        // call is made here.
        mValues = items.toMutableList()
    }

    fun clear() {
        // Empties the list in place without notifying RecyclerView.
        mValues.clear()
    }

    fun add(poi: POI) {
        // New favorites go to the top, and notifying position 0 lets RecyclerView animate just
        // that row.
        mValues.add(0, poi)

        notifyItemInserted(0)
    }

    fun remove(poi: POI) {
        // indexOf uses equals and returns the first match; a POI not in the list gives -1 and is
        // ignored, so a second remove of the same POI does nothing.
        val index = mValues.indexOf(poi)
        if (index != -1) {
            mValues.removeAt(index)

            notifyItemRemoved(index)
        }
    }

    /**
     * Looks up the row views once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val iconFavorite: ImageView = mView.findViewById(R.id.icon_favorite)
        val districtName: TextView = mView.findViewById(R.id.district_name)
        val title: TextView = mView.findViewById(R.id.title)
        val distance: TextView = mView.findViewById(R.id.distance)
        val iconLocation: ImageView = mView.findViewById(R.id.icon_location)
    }
}
