/*
 * Shows a list of filter options in a RecyclerView. It inflates one angaza_holder_filter_item row
 * for each entry and passes that row's item to HolderFilterOptionItem.bindItem, which sets the
 * title and handles clicks.
 */
package com.drarifen.universal.dev2018.modules.angaza.adapters.filters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R

/**
 * items is kept by reference, so getItemCount and onBindViewHolder read the same ArrayList the
 * caller passed in.
 */
class FilterOptionAdapter(private val items: ArrayList<FilterOptionItem>) : RecyclerView.Adapter<HolderFilterOptionItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderFilterOptionItem {
        val css = LayoutInflater.from(parent.context)
        val itemView = css.inflate(R.layout.angaza_holder_filter_item, parent, false)
        return HolderFilterOptionItem(itemView)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HolderFilterOptionItem, position: Int) {
        val item = items[position]
        holder.bindItem(item)
    }

}
