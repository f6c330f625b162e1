/*
 * Binds one action entry to its row: the icon and title come from the item, and a tap on the
 * container or the title button passes the item to its onActionItem callback, which is skipped
 * when null.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.SabianButtonFlat
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaActionItem
import com.beardedhen.androidbootstrap.FontAwesomeText

class HolderToyotaActionItem(c: Context, v: View): RecyclerView.ViewHolder(v) {

 fun bindItem(item: ToyotaActionItem) {

  itemView.findViewById<FontAwesomeText>(R.id.ft_HolderReminderItemActionIcon)
   .setIcon(item.icon)

  // Both views get the same listener, so either tap target runs the action.
  itemView.findViewById<LinearLayout>(R.id.ll_HolderReminderItemActionContainer)
   .setOnClickListener { item.onActionItem?.invoke(item) }


  val sctActionTitle = itemView.findViewById<SabianButtonFlat>(R.id.sct_HolderReminderItemActionText)
  sctActionTitle.setText(item.title)
  sctActionTitle.setOnClickListener { item.onActionItem?.invoke(item) }
 }
}
