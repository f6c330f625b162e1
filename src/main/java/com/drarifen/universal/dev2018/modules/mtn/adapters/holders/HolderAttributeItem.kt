/*
 * Fills one attribute row from an AttributeItem, with its label and its value each set as plain
 * text.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.AttributeItem

class HolderAttributeItem(v: View) : RecyclerView.ViewHolder(v)
{
    fun bind(attribute: AttributeItem)
    {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderAttributeItemName)
            .apply {
                // The separator is added here, so a name of "Device Tag" shows as "Device Tag : ".
                text = ( attribute.name + " : " )
            }

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderAttributeItemValue)
            .apply {
                text = attribute.value
            }

    }
}
