/*
 * Binds one filter option row. The constructor runs once per holder: it tints the row's icon with
 * colorPrimary and sets a down-arrow vector on it. bindItem runs on every bind: it sets the title
 * and links the container's click to the item's listener.
 */
package com.drarifen.universal.dev2018.modules.angaza.adapters.filters

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drarifen.universal.R

class HolderFilterOptionItem(v: View) : RecyclerView.ViewHolder(v) {

    init {
        val c = itemView.context
        val colorSrc = ContextCompat.getColor(c, R.color.colorPrimary)
        val dips = VectorDrawableCompat
                .create(c.resources, R.drawable.vc_keyboard_arrow_down_24dp, null)

        val img: ImageView = itemView.findViewById(R.id.img_HolderFilterItemIcon)
        img.setColorFilter(colorSrc)
        img.setImageDrawable(dips)


    }

    fun bindItem(item: FilterOptionItem) {

        itemView.findViewById<TextView>(R.id.txt_HolderFilterItemTitle).apply {
            text = item.title
        }

        // When the item has no listener, no click listener is set. Otherwise a click passes the
        // bound item and the row's container view to that listener.
        item.onOptionClickListener?.let {
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderFilterItemContainer)
                .setOnClickListener { _ ->
                    it.onClick(item, itemView.findViewById(R.id.ll_HolderFilterItemContainer))
                }
        }


    }
}
