/*
 * Does the same mixed-list rendering as MTNAdapter, but as a ListAdapter. Lists are supplied
 * through submitList and DIFF_UTIL computes updates, so no manual notify calls are needed. Items
 * are read with getItem from the current list. The type codes, layouts and holders match
 * MTNAdapter.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.modules.mtn.adapters.holders.HolderActionItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.holders.HolderAttributeItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.holders.HolderCustomerItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.ActionItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.AttributeItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.CustomerItem

class MTNListAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF_UTIL){

    companion object {
        const val ITEM_TYPE_ATTRIBUTE = 101
        const val ITEM_TYPE_ACTION = 102
        const val ITEM_TYPE_CUSTOMER = 103

        /**
         * Identity is plain equality. Content compares toString output, so two equal items whose
         * strings differ are rebound. Items not found equal are treated as removed and inserted
         * rather than updated.
         */
        private val DIFF_UTIL = object : DiffUtil.ItemCallback<Any>(){
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem.toString() == newItem.toString()
        }
    }

    /**
     * Same precondition as MTNAdapter: an item of another class gives view type 0, which matches
     * no branch, so the !! throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var holder : RecyclerView.ViewHolder? = null

        when (viewType) {
            ITEM_TYPE_CUSTOMER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.mtn_holder_customer_item, parent, false)
                holder = HolderCustomerItem(view)
            }
            ITEM_TYPE_ACTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.mtn_holder_client_actions, parent, false)
                holder = HolderActionItem(view)
            }
            ITEM_TYPE_ATTRIBUTE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.mtn_holder_attribute_item, parent, false)
                holder = HolderAttributeItem(view)
            }
        }
        return holder!!
    }



    /**
     * Uses the holder's view type, which RecyclerView set from getItemViewType for this position,
     * so each cast below matches its item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_CUSTOMER -> this.bindCustomerItem(holder as HolderCustomerItem, position)
            ITEM_TYPE_ACTION -> this.bindActionItem(holder as HolderActionItem, position)
            ITEM_TYPE_ATTRIBUTE -> this.bindAttributeItem(holder as HolderAttributeItem, position)
        }
    }

    private fun bindCustomerItem(holder : HolderCustomerItem, position: Int) {
        holder.bind(getItem(position) as CustomerItem)
    }

    private fun bindAttributeItem(holder : HolderAttributeItem, position: Int) {
        holder.bind(getItem(position) as AttributeItem)
    }

    private fun bindActionItem(holder : HolderActionItem, position: Int) {
        holder.bind(getItem(position) as ActionItem)
    }

    /**
     * getItem reads the currently submitted list. The order of checks decides the code when an
     * object matches several classes.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item is CustomerItem -> ITEM_TYPE_CUSTOMER
            item is ActionItem -> ITEM_TYPE_ACTION
            item is AttributeItem -> ITEM_TYPE_ATTRIBUTE
            else -> super.getItemViewType(position)
        }
    }
}
