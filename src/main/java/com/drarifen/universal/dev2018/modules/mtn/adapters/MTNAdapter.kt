/*
 * Shows a mixed list of customer, action and attribute models in a RecyclerView. getItemViewType
 * maps each model's class to a type code. onCreateViewHolder inflates the matching layout and
 * holder for that code. onBindViewHolder casts the holder and the item back by the same code. The
 * list is held by reference, so changes to it are shown only after the usual RecyclerView notify
 * calls.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.modules.mtn.adapters.holders.HolderActionItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.holders.HolderAttributeItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.holders.HolderCustomerItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.ActionItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.AttributeItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.CustomerItem

/**
 * Every element must be a CustomerItem, ActionItem or AttributeItem. For any other element,
 * getItemViewType falls back to the superclass value of 0, no branch matches, and the !! below
 * throws.
 */
class MTNAdapter(private var items : ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    companion object {
        const val ITEM_TYPE_ATTRIBUTE = 101
        const val ITEM_TYPE_ACTION = 102
        const val ITEM_TYPE_CUSTOMER = 103
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var holder : RecyclerView.ViewHolder? = null

        // Each code has its own layout. Adding a model type means adding a code, a branch here, a
        // bind branch and a getItemViewType check.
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

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder's recorded view type rather than the item. This is consistent
        // because both come from getItemViewType for the same position.
        when (holder.itemViewType) {
            ITEM_TYPE_CUSTOMER -> this.bindCustomerItem(holder as HolderCustomerItem, position)
            ITEM_TYPE_ACTION -> this.bindActionItem(holder as HolderActionItem, position)
            ITEM_TYPE_ATTRIBUTE -> this.bindAttributeItem(holder as HolderAttributeItem, position)
        }
    }

    private fun bindCustomerItem(holder : HolderCustomerItem, position: Int) {
        val customerItem = items[position] as CustomerItem
        holder.bind(customerItem)
    }

    private fun bindAttributeItem(holder : HolderAttributeItem, position: Int) {
        val attributeItem = items[position] as AttributeItem
        holder.bind(attributeItem)
    }

    private fun bindActionItem(holder : HolderActionItem, position: Int) {
        val actionItem = items[position] as ActionItem
        holder.bind(actionItem)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Checks run in order, so an object matching more than one class takes the first code
        // listed.
        return when {
            item is CustomerItem -> ITEM_TYPE_CUSTOMER
            item is ActionItem -> ITEM_TYPE_ACTION
            item is AttributeItem -> ITEM_TYPE_ATTRIBUTE
            else -> super.getItemViewType(position)
        }
    }
}
