/*
 * Renders a name and value pair as two text views.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.AttributeItem

class HolderAttributeItem(v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Attribute rows are display only, so they take neither clicks nor focus.
     */
    init {
        v.isClickable = false
        v.isFocusable = false
    }

    fun bind(attribute: AttributeItem) {
        val attrName = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderAttributeItemName)
        // The separator is appended here, so a name of Email shows as "Email : " before its value.
        attrName.text = "${attribute.name} : "
        val attrValue = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderAttributeItemValue)
        attrValue.text = attribute.value
    }
}
