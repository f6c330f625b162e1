/*
 * Binds one action entry to its row: the icon comes from the item and the button shows its title.
 * Both the container and the button pass the item to its optional callback, so a tap on either
 * reaches the same handler.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters.holders

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.SabianButtonFlat
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.ActionItem
import com.beardedhen.androidbootstrap.FontAwesomeText

class HolderActionItem(v: View) : RecyclerView.ViewHolder(v)
{
    fun bind(item: ActionItem)
    {
        itemView.findViewById<FontAwesomeText>(R.id.ft_HolderReminderItemActionIcon)
            .setIcon(item.icon)

        itemView.findViewById<LinearLayout>(R.id.ll_HolderReminderItemActionContainer)
            .setOnClickListener {
                // A null callback makes the tap do nothing.
                item.onActionItem?.invoke(item)
            }

        itemView.findViewById<SabianButtonFlat>(R.id.sct_HolderReminderItemActionText).apply {
            text = item.title
            setOnClickListener {
                item.onActionItem?.invoke(item)
            }
        }
    }
}
