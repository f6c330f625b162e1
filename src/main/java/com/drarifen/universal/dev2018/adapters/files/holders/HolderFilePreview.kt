/*
 * Binds a file preview card: a vector image tinted from the file type, the file name, a font icon
 * and a background color for the icon container, plus a tap handler on the button area. Views are
 * fetched through findViewById getters on each access, so nothing is cached between binds.
 */
package com.drarifen.universal.dev2018.adapters.files.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreview
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.beardedhen.androidbootstrap.FontAwesomeText

class HolderFilePreview(private val c: Context, v: View) : RecyclerView.ViewHolder(v) {

    private val imgItem: ImageView
        get() = itemView.findViewById(R.id.img_HolderFilePreviewItemImage)

    private val title: SabianCondensedText
        get() = itemView.findViewById(R.id.sct_HolderFilePreviewItemTitle)

    private val button: RelativeLayout
        get() = itemView.findViewById(R.id.sct_HolderFilePreviewItemButton)

    private val imageIconText: FontAwesomeText
        get() = itemView.findViewById(R.id.fat_HolderFilePreviewItemIcon)

    private val itemIconContainer: RelativeLayout
        get() = itemView.findViewById(R.id.rll_HolderFilePreviewItemIconContainer)

    fun bindItem(item: SabianFilePreview) {
        // Colors and the vector image are resolved through the context passed to the constructor,
        // not through itemView's context.
        val res = c.resources
        val fileType = item.type
        val vector =
                VectorDrawableCompat.create(res, fileType.getVectorImage(), null)
        imgItem.setColorFilter(res.getColor(fileType.getTextColor()))
        imgItem.setImageDrawable(vector)
        title.text = item.fileName
        // The listener reads item.onFileClickListener at tap time rather than at bind time, so a
        // listener set on the item after binding still fires; if none is set, the tap does
        // nothing. Each bind replaces the previous handler.
        button.setOnClickListener {
            item.onFileClickListener?.also { clickListener ->
                clickListener.onClick(c, item)
            }
        }
        imageIconText.setTextColor(imageIconText.context.resources.getColor(fileType.getTextColor()))
        imageIconText.setIcon(fileType.getFontIcon())
        // ContextCompat.getColor resolves the background color here, while the tint and icon
        // colors use Resources.getColor.
        itemIconContainer.setBackgroundColor(ContextCompat.getColor(c, fileType.getBackgroundColor()))
    }

}
