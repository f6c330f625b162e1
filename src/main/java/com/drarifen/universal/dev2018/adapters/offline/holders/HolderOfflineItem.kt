/*
 * Binds one offline row: a label, a counter drawn inside a filled circle, and an optional vector
 * icon. The icon is tinted with the drawer text color. The circle's fill and the counter's text
 * color are resolved from the color resources named by the item's offlineType.
 */
package com.drarifen.universal.dev2018.adapters.offline.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem
import com.drarifen.universal.dev2018.controls.SabianCircleContainer
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText

class HolderOfflineItem(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var context: Context

    init {
        this.context = context
    }

    fun bindItem(item: OfflineItem) {

        itemView.findViewById<SabianCondensedText>(R.id.txt_OfflineItemText).text = item.text
        // The counter is turned into its digits, so a count of 5 shows as "5".
        itemView.findViewById<TextView>(R.id.txt_OfflineItemCounter).text = "" + item.counter.toString()

        // An icon of -1 means no icon, and a null drawable then clears any icon left by a recycled
        // row.
        val drawable = if (item.icon != -1) VectorDrawableCompat.create(context.resources, item.icon, null) else null
        itemView.findViewById<ImageView>(R.id.img_OfflineItemIcon).setImageDrawable(drawable)
        // The tint is reapplied on every bind, even when no icon is shown.
        itemView.findViewById<ImageView>(R.id.img_OfflineItemIcon).setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_drawer_text_color))

        // bgColor and textColor are color resource ids, looked up through the context's resources
        // on each bind.
        itemView.findViewById<SabianCircleContainer>(R.id.scc_OfflineItemCounter).setFillColor(context.resources.getColor(item.offlineType.bgColor))
        itemView.findViewById<TextView>(R.id.txt_OfflineItemCounter).setTextColor(context.resources.getColor(item.offlineType.textColor))
    }
}
