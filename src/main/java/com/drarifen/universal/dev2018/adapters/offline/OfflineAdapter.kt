/*
 * Shows a list of OfflineItem rows in a RecyclerView with a single view type. Each row inflates
 * holder_offline_item and gets its content from the item at the same position.
 */
package com.drarifen.universal.dev2018.adapters.offline

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.offline.holders.HolderOfflineItem
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem

class OfflineAdapter(private var itemList: ArrayList<OfflineItem>) : RecyclerView.Adapter<HolderOfflineItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderOfflineItem {
        // Passing parent supplies its layout params, and false leaves the actual attaching to
        // RecyclerView.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.holder_offline_item, parent, false)
        return HolderOfflineItem(parent.context, v)
    }

    override fun getItemCount(): Int {
        // Count is read from the list the adapter was constructed with.
        return itemList.size
    }

    override fun onBindViewHolder(holder: HolderOfflineItem, position: Int) {
        val o = itemList[position]
        holder.bindItem(o)
    }
}
