/*
 * Shows a titled group of reminders as a nested vertical list inside one outer row. The holder
 * sets up the nested RecyclerView's layout and spacing once, then each bind copies the group's
 * reminders into a fresh list for a new ToyotaReminderAdapter.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.holder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.ToyotaReminderAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderGroupItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem

import java.util.ArrayList

class HolderToyotaGroupReminderItem(c: Context, v: View): RecyclerView.ViewHolder(v) {
 private var adapter: ToyotaReminderAdapter? = null
 private var context: Context? = c
 private var view: View = v


 /**
  * The layout manager and decorations are set here rather than in bindItem, since adding
  * decorations on each bind would stack them on the same list.
  */
 init {
  v.findViewById<RecyclerView>(R.id.rcl_HolderReminderGroupItemList)
   .run {

    layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
    // Inside run, context is the RecyclerView's own, not the holder's nullable field.
    val spacing = context.getResources().getDimensionPixelSize(R.dimen.message_margin_size)
    addItemDecoration(SabianRecyclerMarginTopDecorator(spacing))
    addItemDecoration(DrawerMarginDividerDecorator(context, R.drawable.sabian_list_divider))

   }
 }




 fun bindItem(item: ToyotaReminderGroupItem, onClickItem: ((ToyotaReminderItem) -> Unit)?){
  var groupItems = ArrayList<Any>()

  view.findViewById<SabianCondensedText>(R.id.sct_HolderReminderGroupItemTitle).run {
   this.setText(item.title)
  }


  // A null groupItems leaves the list empty, so the nested adapter shows no rows; otherwise each
  // reminder is copied into the ArrayList<Any> the adapter is built from.
  item.groupItems?.let {
   groupItems.run {
    it.forEach{ groupItems.add(it) }
   }
  }


  // A new adapter is created on every bind, so the nested list always reflects the item just
  // bound. Its reminders take the click callback of the list that shows the group.
  adapter = ToyotaReminderAdapter(groupItems)
  adapter?.setOnClickItem(onClickItem)
  view.findViewById<RecyclerView>(R.id.rcl_HolderReminderGroupItemList)
    .run { this.adapter = this@HolderToyotaGroupReminderItem.adapter }

 }

}
