/*
 * Shows a mixed list of employee, action and attribute models in one RecyclerView, choosing a
 * layout and holder for each item by its runtime class. getItemViewType maps each item to one of
 * three type codes, onCreateViewHolder inflates the matching layout and holder for that code, and
 * onBindViewHolder casts the holder and the item back to the same pair before calling the holder's
 * bind. Items arrive through submitList, and DIFF_UTIL decides which rows change when a new list
 * replaces the old one.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.modules.supervisor.adapter.holders.HolderActionItem
import com.drarifen.universal.dev2018.modules.supervisor.adapter.holders.HolderAttributeItem
import com.drarifen.universal.dev2018.modules.supervisor.adapter.holders.HolderEmployeeItem
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.ActionItem
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.AttributeItem
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.EmployeeItem

/**
 * Typed on Any so one adapter can hold several unrelated model classes; HolderEmployeeItem reuses
 * it for its nested grid of actions.
 */
class SupervisorListAdapter() : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF_UTIL) {

    companion object {
        /**
         * These codes only need to differ from each other and from the default 0 that
         * getItemViewType returns for an item of any other class.
         */
        const val ITEM_TYPE_ATTRIBUTE = 101
        const val ITEM_TYPE_ACTION = 102
        const val ITEM_TYPE_EMPLOYEE = 103

        private val DIFF_UTIL = object : DiffUtil.ItemCallback<Any>() {
            // Row identity is plain equals, so for a class without its own equals two items count
            // as the same row only when they are the same instance.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem == newItem
            }

            // Contents are compared through their string representations
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem.toString().contentEquals(newItem.toString())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the three codes produced by getItemViewType are handled; any other code leaves
        // holder null, and the !! below throws a NullPointerException.
        var holder: RecyclerView.ViewHolder? = null

        when (viewType) {
            ITEM_TYPE_ATTRIBUTE -> {
                val attributeItem =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.supervisor_holder_attribute_item, parent, false)
                holder = HolderAttributeItem(v = attributeItem)
            }

            ITEM_TYPE_ACTION -> {
                val actionItem =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.supervisor_holder_employee_actions, parent, false)
                holder = HolderActionItem(v = actionItem)
            }

            ITEM_TYPE_EMPLOYEE -> {
                val employeeItem =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.supervisor_holder_employee_item, parent, false)
                holder = HolderEmployeeItem(v = employeeItem)
            }
        }

        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because the view type was derived from the class of the item at this
        // position, so the holder kind and the item class match.
        when (holder.itemViewType) {
            ITEM_TYPE_ATTRIBUTE -> bindAttributeItem(holder as HolderAttributeItem, position)
            ITEM_TYPE_ACTION -> bindActionItem(holder as HolderActionItem, position)
            ITEM_TYPE_EMPLOYEE -> bindEmployeeItem(holder as HolderEmployeeItem, position)
        }
    }

    private fun bindEmployeeItem(holder: HolderEmployeeItem, position: Int) {
        holder.bind(item = getItem(position) as EmployeeItem)
    }

    private fun bindAttributeItem(holder: HolderAttributeItem, position: Int) {
        holder.bind(attribute = getItem(position) as AttributeItem)
    }

    private fun bindActionItem(holder: HolderActionItem, position: Int) {
        holder.bind(item = getItem(position) as ActionItem)
    }

    override fun getItemViewType(position: Int): Int {
        val item = this.getItem(position)

        return when (item) {
            is EmployeeItem -> ITEM_TYPE_EMPLOYEE
            is ActionItem -> ITEM_TYPE_ACTION
            is AttributeItem -> ITEM_TYPE_ATTRIBUTE
            else -> super.getItemViewType(position)
        }
    }
}
