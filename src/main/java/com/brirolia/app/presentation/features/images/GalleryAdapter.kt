/*
 * Binds each URL in data to a grid cell, loads the image with Glide and reports taps to the
 * GalleryView by adapter position. Cells are inflated once per holder and reused, so bind-time
 * work is redone for each position shown.
 */
package com.brirolia.app.presentation.features.images

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brirolia.app.R

class GalleryAdapter(val context: Context, val data: List<String>, val listener: GalleryView) : RecyclerView.Adapter<GalleryAdapter.MyViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = mInflater.inflate(R.layout.images_gallery_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Glide loads the image asynchronously into the cell's ImageView, scoped to the given
        // context.
        Glide.with(context).load(data[position]).into(holder.image)

        // The listener is replaced on every bind, so a recycled cell reports the position it was
        // most recently bound to.
        holder.view.setOnClickListener {
            listener.onClick(position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MyViewHolder( val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once when the holder is created, so rebinding does not search the view tree
         * again.
         */
        val image: ImageView = view.findViewById(R.id.image)
    }
}
