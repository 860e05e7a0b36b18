/*
 * Binds Partner items to partner_item rows: each row shows only its non-null fields, loads the
 * logo with Glide, and on a website tap logs a tag event and opens the link through an ACTION_VIEW
 * intent. The whole list is replaced through setItems.
 */
package com.brirolia.app.presentation.features.partners

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.data.model.Partner
import com.brirolia.app.presentation.utils.TagsUtils

class PartnersRecyclerViewAdapter(
        private var mValues: List<Partner> = emptyList())
    : RecyclerView.Adapter<PartnersRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.partner_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // Both branches set visibility because holders are recycled and may still carry a previous
        // row's state.
        if (item.logo == null) {
            holder.logo.visibility = View.GONE
        } else {
            holder.logo.visibility = View.VISIBLE
            Glide.with(holder.mView)
                    .load(item.logo)
                    .into(holder.logo)
        }

        showIfPresent(holder.name, item.name)
        showIfPresent(holder.phone, item.phone)
        showIfPresent(holder.address, item.address)
        showIfPresent(holder.website, item.website)
        // The arrow follows the website text, so both show or hide together.
        holder.websiteArrow.visibility = holder.website.visibility

        // The listener is set only when a website is present; otherwise the website view is gone.
        item.website?.let { websiteUrl ->
            holder.website.setOnClickListener {
                TagsUtils.registerEventPartnerWebsite(item.id)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(websiteUrl)
                ContextCompat.startActivity(holder.mView.context, intent, Bundle())
            }
        }

        showIfPresent(holder.description, item.description)

        // The separator is hidden under the last row only; with 5 items, position 4 has none.
        holder.bottomSep.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    private fun showIfPresent(tv: TextView, s: String?) {
        // Only null hides the view; an empty string still shows it, with no text.
        if (s == null) {
            tv.visibility = View.GONE
        } else {
            tv.visibility = View.VISIBLE
            tv.text = s
        }
    }

    override fun getItemCount(): Int = mValues.size

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val logo: ImageView = mView.findViewById(R.id.logo)
        val name: TextView = mView.findViewById(R.id.name)
        val phone: TextView = mView.findViewById(R.id.phone)
        val address: TextView = mView.findViewById(R.id.address)
        val website: TextView = mView.findViewById(R.id.website)
        val websiteArrow: ImageView = mView.findViewById(R.id.website_arrow)
        val description: TextView = mView.findViewById(R.id.description)
        val bottomSep: View = mView.findViewById(R.id.bottom_sep)
    }

    /**
     * Replaces the whole list and redraws every row, since no per-item change is computed.
     */
    fun setItems(items: List<Partner>) {
        mValues = items
        notifyDataSetChanged()
    }

}
