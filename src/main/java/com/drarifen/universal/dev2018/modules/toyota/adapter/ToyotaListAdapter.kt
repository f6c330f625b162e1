/*
 * Feeds a RecyclerView from a list of mixed item objects and turns each one into one of four row
 * kinds according to its class. getItemViewType maps the item's class to a type code.
 * onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder casts the
 * holder and item back and hands the item to the holder. Lists arrive through ListAdapter's
 * submitList, which diffs old and new items with DIFF_UTIL off the main thread and updates only
 * the rows that changed. The reminder click callback is kept here and passed out at bind time,
 * either to the reminder item itself or to the group holder.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.modules.toyota.adapter.progress.HolderToyotaProgressTime
import com.drarifen.universal.dev2018.modules.toyota.adapter.progress.ProgressItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.holder.HolderToyotaActionItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.holder.HolderToyotaGroupReminderItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.holder.HolderToyotaReminderItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaActionItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderGroupItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem

class ToyotaListAdapter :
    ListAdapter<Any, RecyclerView.ViewHolder>(DIFF_UTIL) {
    
    /**
     * Read each time a reminder or group row is bound, so a callback set later reaches only rows
     * bound after that; rows already on screen keep the one they got until they are rebound.
     */
    private var onClickItem: ((item: ToyotaReminderItem) -> Unit)? = null
    fun setOnClickItem(clickItem: ((item: ToyotaReminderItem) -> Unit)?) {
        this.onClickItem = clickItem
    }
    
    /**
     * Each type code from getItemViewType picks a layout and holder pair, and the group, progress
     * and action holders also take the parent's context. A code outside the four leaves holder
     * null, and the !! below then throws a NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder?
        when (viewType) {
            ITEM_TYPE_REMINDER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.toyota_holder_reminder_item, parent, false)
                holder = HolderToyotaReminderItem(view)
            }
            ITEM_GROUP_TYPE_REMINDER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.toyota_holder_reminder_group_item, parent, false)
                holder = HolderToyotaGroupReminderItem(parent.context, view)
            }
            ITEM_PROGRESS_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.toyota_holder_progress_items, parent, false)
                holder = HolderToyotaProgressTime(parent.context, view)
            }
            ITEM_ACTION_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.toyota_holder_reminder_actions, parent, false)
                holder = HolderToyotaActionItem(parent.context, view)
            }
            else -> {
                holder = null
            }
        }
        return holder!!
    }
    
    /**
     * itemViewType is the code getItemViewType returned for this position, so each cast below
     * matches the holder class that onCreateViewHolder built for it; an unknown code binds
     * nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_REMINDER -> bindReminderItems(holder as HolderToyotaReminderItem, position)
            ITEM_GROUP_TYPE_REMINDER -> bindReminderGroupItems(
                holder as HolderToyotaGroupReminderItem,
                position
            )
            ITEM_PROGRESS_ITEM -> bindProgressItem(holder as HolderToyotaProgressTime, position)
            ITEM_ACTION_ITEM -> bindActionItem(holder as HolderToyotaActionItem, position)
            else -> {
            }
        }
    }
    
    /**
     * The callback is stored on the reminder item before binding, so the holder takes it from the
     * item rather than from the adapter.
     */
    private fun bindReminderItems(holder: HolderToyotaReminderItem, pos: Int) {
        val item = getItem(pos) as ToyotaReminderItem
        item.setOnClickItem(onClickItem)
        holder.bindItem(item)
    }
    
    private fun bindReminderGroupItems(holder: HolderToyotaGroupReminderItem, pos: Int) {
        // Group rows get the callback as a parameter instead of through the item.
        holder.bindItem(getItem(pos) as ToyotaReminderGroupItem, onClickItem)
    }
    
    private fun bindProgressItem(holder: HolderToyotaProgressTime, pos: Int) {
        // The adapter never sets a callback on progress items; the holder uses only whatever the
        // item already carries.
        holder.bindItem(getItem(pos) as ProgressItem)
    }
    
    private fun bindActionItem(holder: HolderToyotaActionItem, pos: Int) {
        holder.bindItem(getItem(pos) as ToyotaActionItem)
    }
    
    /**
     * The checks run in order, so an object matching more than one of these classes gets the first
     * code that fits. Any other object falls through to the base adapter, which returns 0, and
     * onCreateViewHolder then throws for that code.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item is ToyotaReminderItem -> {
                ITEM_TYPE_REMINDER
            }
            item is ToyotaReminderGroupItem -> {
                ITEM_GROUP_TYPE_REMINDER
            }
            
            item is ProgressItem -> {
                ITEM_PROGRESS_ITEM
            }
            
            item is ToyotaActionItem -> {
                ITEM_ACTION_ITEM
            }
            
            else -> super.getItemViewType(position)
        }
    }
    
    companion object {
        
        /**
         * areItemsTheSame relies on equals; with the default equals of Any this is identity, so a
         * new object with the same values counts as a different item unless its class overrides
         * equals.
         */
        private val DIFF_UTIL: DiffUtil.ItemCallback<Any> = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem == newItem
            }
            
            // Contents are compared by their string form
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                // Example: two items that are equal by equals but give different toString output
                // count as changed and their row is rebound, while identical strings skip the
                // rebind.
                return oldItem.toString().contentEquals(newItem.toString())
            }
        }
        /**
         * These codes tie getItemViewType, onCreateViewHolder and onBindViewHolder together;
         * ToyotaReminderAdapter declares its own copies with the same values, so a change here
         * does not carry over to it.
         */
        const val ITEM_TYPE_REMINDER = 101
        const val ITEM_GROUP_TYPE_REMINDER = 102
        const val ITEM_PROGRESS_ITEM = 103
        const val ITEM_ACTION_ITEM = 104
    }
}
