/*
 * Binds one "view more" action cell in a RecyclerView. The container is sized from the action's
 * dimension resources, and clicks are forwarded to the action's listener together with the action
 * itself. The label is then set, along with a tinted vector icon.
 */
package com.drarifen.universal.dev2018.adapters.actions

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText

class HolderActionViewMore(v: View) : RecyclerView.ViewHolder(v) {
    fun bindItem(action: ModelActionViewMore) {
        val context = itemView.context
        // actionWidth and actionHeight are dimension resource IDs, converted to pixels for the
        // current display.
        val actionW = context.resources.getDimensionPixelSize(action.actionWidth)
        val actionH = context.resources.getDimensionPixelSize(action.actionHeight)
        val container = itemView.findViewById<RelativeLayout>(R.id.rll_HolderActionHorizontalViewMoreContainer)
        container.layoutParams.width = actionW
        container.layoutParams.height = actionH

        // A listener is attached only when the action provides one; the callback receives the
        // bound action.
        action.onActionClickListener?.let { clickAction -> container.setOnClickListener { clickAction.onClick(action) } }

        val textView = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderActionHorizontalViewMoreText)
        textView.setText(action.text)

        val d = VectorDrawableCompat.create(context.resources, action.icon, null)
        val iconView = itemView.findViewById<ImageView>(R.id.img_HolderActionHorizontalViewMoreIcon)
        // The icon is always tinted with the same list title colour, whatever colours the vector
        // itself defines.
        iconView.setColorFilter(ContextCompat.getColor(context, R.color.outlet_list_title_color))
        iconView.setImageDrawable(d)
    }
}
