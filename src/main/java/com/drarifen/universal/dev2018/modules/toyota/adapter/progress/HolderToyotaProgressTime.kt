/*
 * Shows one progress row: the item's title, its progress icon tinted with the progress type's
 * color, and a click on the container that calls back with the item. Views are looked up by id on
 * every bind rather than cached in fields.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.progress

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText

class HolderToyotaProgressTime(c: Context, v: View) : RecyclerView.ViewHolder(v) {
    
    private val context = c
    private var pItem = null as ProgressItem?
    fun bindItem(item: ProgressItem) {
        this.pItem = item
        
        val text = itemView.findViewById(R.id.sct_ToyotaHolderDoneItem) as SabianCondensedText
        text.setText(item.title)
        
        
        val layout =
            itemView.findViewById(R.id.rll_ToyotaHolderDoneContainer) as RelativeLayout
        item.onClickItem?.let {
            layout.setOnClickListener { v ->
                it.invoke(item)
            }
        }
        
        
        // icon and color are resource ids on the progress type and both must be set, or the !!
        // throws; the theme passed is null, so the vector is inflated without theme attributes.
        val progressIcon = VectorDrawableCompat.create(
            context.resources,
            item.progressType.icon!!,
            null
        )
        
        val icon =
            itemView.findViewById(R.id.img_ToyotaHolderDoneItemIcon) as ImageView
        
        // The color filter tints the whole icon with the type's color before the drawable is
        // shown.
        icon.setColorFilter(ContextCompat.getColor(icon.context, item.progressType.color!!))
        icon.setImageDrawable(
            progressIcon
        )
        
        
        
    }
}
