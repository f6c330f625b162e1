/*
 * Binds one file entry into a list row: its name, last-modified text, download status with an
 * icon, click handling, and visuals taken from the file type. Each view property is a getter that
 * calls findViewById on every access, so no view reference is cached. bindItem rewrites every one
 * of these views each time it runs, which lets a recycled holder show a new item without leftovers
 * from the previous one.
 */
package com.drarifen.universal.dev2018.adapters.files.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.beardedhen.androidbootstrap.FontAwesomeText

class HolderFileListItem(private val c: Context, v: View) : RecyclerView.ViewHolder(v) {

    private val title: SabianCondensedText
        get() = itemView.findViewById(R.id.sct_HolderFileListItemTitle)

    private val timeModified: SabianCondensedText
        get() = itemView.findViewById(R.id.sct_HolderFileListItemDateModified)

    private val itemStatus: SabianCondensedText
        get() = itemView.findViewById(R.id.sct_HolderFileListItemStatus)

    private val itemStatusIconText: FontAwesomeText
        get() = itemView.findViewById(R.id.ft_HolderFileListItemStatusIcon)

    private val listItem: LinearLayout
        get() = itemView.findViewById(R.id.ll_HolderFileListItemContainer)

    private val imgItem: ImageView
        get() = itemView.findViewById(R.id.img_HolderFileListItemImage)

    private val imageIconText: FontAwesomeText
        get() = itemView.findViewById(R.id.fat_HolderFileListItemIcon)

    private val itemIconContainer: RelativeLayout
        get() = itemView.findViewById(R.id.rll_HolderFileListIconContainer)

    fun bindItem(item: SabianFileItem) {
        title.text = item.fileName
        // When no modification date comes back, the row shows "Unknown" instead of a formatted
        // date.
        timeModified.text = (item.getLastDateModified()?.toString("dd MMM YYYY hh:mm a") ?: "Unknown")
        // Status starts as not downloaded and switches only when isDownloaded() is true, so both
        // the status text and the icon are set on every bind, whichever branch is taken.
        var itemStatusIcon = "fa-download"
        var itemStatusTitle = "Not Downloaded"
        if (item.isDownloaded()) {
            itemStatusIcon = "fa-check-circle"
            itemStatusTitle = "Downloaded"
        }
        itemStatus.text = itemStatusTitle
        itemStatusIconText.setIcon(itemStatusIcon)

        // The click listener is set only when the item has one. A recycled holder whose new item
        // has none has the previous item's listener cleared.
        item.onFileClickListener?.also { clickListener ->
            listItem.setOnClickListener { clickListener.onClick(c, item) }
        } ?: listItem.setOnClickListener(null)

        // The file type drives three visuals: a vector image tinted with the type's text color, a
        // font icon in that same color, and the icon container's background color.
        val res = itemView.context.resources
        val fileType = item.type
        val vector =
                VectorDrawableCompat.create(res, fileType.getVectorImage(), null)
        imgItem.setColorFilter(res.getColor(fileType.getTextColor()))
        imgItem.setImageDrawable(vector)

        // The font icon takes the same text color as the image tint, so the image and the icon
        // share one color.
        imageIconText.setTextColor(imageIconText.context.resources.getColor(fileType.getTextColor()))
        imageIconText.setIcon(fileType.getFontIcon())

        // The background color is resolved through the holder's own context c, while the colors
        // above come from the views' contexts.
        itemIconContainer.setBackgroundColor(c.resources.getColor(fileType.getBackgroundColor()))
    }

}
