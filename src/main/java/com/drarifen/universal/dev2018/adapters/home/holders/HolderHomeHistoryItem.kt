/*
 * Binds one history section of the home list: a title, an optional action button, and a nested
 * two-column grid of history entries. The constructor configures the nested grid's layout manager
 * and spacing once per holder. Each bind then copies the item's history entries into a new list
 * and attaches a new HomeAdapter built on it.
 */
package com.drarifen.universal.dev2018.adapters.home.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.home.HomeAdapter
import com.drarifen.universal.dev2018.adapters.home.models.HomeHistoryItem
import com.drarifen.universal.dev2018.controls.recyclerview.GridMarginDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.beardedhen.androidbootstrap.BootstrapButton

class HolderHomeHistoryItem(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    private var content: ArrayList<Any>? = null
    private var historyAdapter: HomeAdapter? = null
    private var context: Context

    init {
        this.context = context
        val res = context.resources

        // Set here rather than in bind so a recycled holder keeps one layout manager for its whole
        // life.
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderHomeHistoryList).layoutManager = GridLayoutManager(context, 2)

        // getDimensionPixelSize rounds and keeps a nonzero size at least one pixel, while
        // getDimensionPixelOffset truncates.
        val horizontalSpacing = res.getDimensionPixelSize(R.dimen.history_home_item_right_margin)
        val verticalSpacing = res.getDimensionPixelOffset(R.dimen.history_home_item_bottom_margin)

        // Added once in the constructor because addItemDecoration appends, so adding it on every
        // bind would stack margins on each rebind.
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderHomeHistoryList)
                .addItemDecoration(GridMarginDecorator(-1, -1, horizontalSpacing, verticalSpacing))


    }

    fun bind(item: HomeHistoryItem) {

        // A new list on each bind means the adapter never shares the list of a previously bound
        // item.
        content = ArrayList()

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHomeHistoryTitle).text = item.title
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeHistoryButton).text = item.buttonText

        content?.addAll(item.historyItems)
        historyAdapter = HomeAdapter(content!!)
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderHomeHistoryList).adapter = historyAdapter

        // Replaced on every bind so a recycled holder never fires the previous item's listener.
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeHistoryButton).setOnClickListener(item.onButtonClickListener)

        // Both branches set visibility because a recycled holder keeps whatever state its last
        // item left, and GONE also frees the button's space.
        if (item.isDisplayButton)
            itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeHistoryButton)?.visibility = View.VISIBLE
        else
            itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeHistoryButton)?.visibility = View.GONE
    }
}
