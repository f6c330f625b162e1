/*
 * Fills an action row with the item's icon and title and sends taps to the item's own callback.
 * The container and the button both invoke onActionItem with the item, so a tap on either part
 * acts the same way, and a null callback makes taps do nothing.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter.holders

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.SabianButtonFlat
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.ActionItem
import com.beardedhen.androidbootstrap.FontAwesomeText

class HolderActionItem(v: View) : RecyclerView.ViewHolder(v) {

    fun bind(item: ActionItem) {
        itemView.findViewById<FontAwesomeText>(R.id.ft_HolderReminderItemActionIcon).setIcon(item.icon)
        itemView.findViewById<LinearLayout>(R.id.ll_HolderReminderItemActionContainer).setOnClickListener { item.onActionItem?.invoke(item) }

        val actionText = itemView.findViewById<SabianButtonFlat>(R.id.sct_HolderReminderItemActionText)
        actionText.setText(item.title)
        actionText.setOnClickListener { item.onActionItem?.invoke(item) }
    }
}
