/*
 * Shows a list of mixed item objects in a RecyclerView, using the same four type codes, layouts
 * and holders as ToyotaListAdapter. Unlike that adapter, it reads positions straight from the
 * ArrayList passed to its constructor and does no diffing. The list is kept by reference, so a
 * caller that changes it must call a notify method before the rows update. The item's class picks
 * the type code, the code picks the holder, and binding casts both back and passes the reminder
 * click callback along.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders

import android.view.LayoutInflater
import android.view.ViewGroup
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

class ToyotaReminderAdapter(private val items: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Read each time a reminder or group row is bound, so a callback set later reaches only rows
     * bound after that.
     */
    private var onClickItem: ((item: ToyotaReminderItem) -> Unit)? = null
    fun setOnClickItem(clickItem: ((item: ToyotaReminderItem) -> Unit)?) {
        this.onClickItem = clickItem
    }
    
    /**
     * The size is read live from the shared list, while RecyclerView learns of changes only
     * through notify calls.
     */
    override fun getItemCount(): Int { return items.size }
    /**
     * A code outside the four leaves holder null, and the !! below then throws a
     * NullPointerException.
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
     * itemViewType is the code getItemViewType gave for this position, so each cast matches the
     * holder built for it; an unknown code binds nothing.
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
    
    private fun bindReminderItems(holder: HolderToyotaReminderItem, pos: Int) {
        // The callback is stored on the reminder item before binding, so the holder reads it from
        // the item.
        val item = items[pos] as ToyotaReminderItem
        item.setOnClickItem(onClickItem)
        holder.bindItem(item)
    }
    
    private fun bindReminderGroupItems(holder: HolderToyotaGroupReminderItem, pos: Int) {
        // Group rows get the callback as a parameter instead of through the item.
        holder.bindItem(items[pos] as ToyotaReminderGroupItem, onClickItem)
    }
    
    private fun bindProgressItem(holder: HolderToyotaProgressTime, pos: Int) {
        // No callback is set on progress items here; the holder uses only what the item already
        // carries.
        holder.bindItem(items[pos] as ProgressItem)
    }
    
    private fun bindActionItem(holder: HolderToyotaActionItem, pos: Int) {
        holder.bindItem(items[pos] as ToyotaActionItem)
    }
    
    /**
     * The checks run in order and the first matching class wins; any other object gets 0 from the
     * base adapter, which onCreateViewHolder does not handle.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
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
    
    /**
     * Same values as the codes in ToyotaListAdapter, but declared separately, so the two sets must
     * be changed together to stay in step.
     */
    companion object {
        const val ITEM_TYPE_REMINDER = 101
        const val ITEM_GROUP_TYPE_REMINDER = 102
        const val ITEM_PROGRESS_ITEM = 103
        const val ITEM_ACTION_ITEM = 104
    }
}
