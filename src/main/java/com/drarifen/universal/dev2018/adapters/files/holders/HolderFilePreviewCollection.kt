/*
 * Binds a titled horizontal row of file previews that ends with a View All action. The constructor
 * configures the inner RecyclerView once, with a fixed-width horizontal layout manager and an
 * inset decoration. bindItem then caps the previews at the collection's limit, appends the action,
 * and installs a fresh HomeAdapter built from that mixed content.
 */
package com.drarifen.universal.dev2018.adapters.files.holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.actions.ModelActionViewMore
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreview
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreviewCollection
import com.drarifen.universal.dev2018.adapters.home.HomeAdapter
import com.drarifen.universal.dev2018.controls.recyclerview.HorizontalContentItemInsetDecoration
import com.drarifen.universal.dev2018.controls.recyclerview.SabianFixedWidthLayoutManager
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText

class HolderFilePreviewCollection(c: Context, v: View) : RecyclerView.ViewHolder(v) {
    /**
     * Holds the adapter from the most recent bind; every bind replaces it with a new one.
     */
    private var innerAdapter: HomeAdapter? = null

    private val listFilePreviewCollection: RecyclerView
        get() = itemView.findViewById(R.id.rcl_HolderFilePreviewCollectionList)

    private val title: SabianCondensedText
        get() = itemView.findViewById(R.id.sct_HolderFilePreviewCollectionTitle)

    /**
     * Runs once per holder, so the inset decoration is added only once even if bindItem runs many
     * times. Adding it on each bind would stack the insets.
     */
    init {
        with(listFilePreviewCollection) {
            layoutManager = SabianFixedWidthLayoutManager(c, RecyclerView.HORIZONTAL, c.resources.getDimensionPixelSize(R.dimen.sabian_file_item_width), false)
            val itemOffset = c.resources.getDimensionPixelSize(R.dimen.sabian_file_item_offset)
            addItemDecoration(HorizontalContentItemInsetDecoration(itemOffset, itemOffset))
        }
    }

    fun bindItem(collection: SabianFilePreviewCollection) {
        // A null preview list is treated as empty, which still gives a row holding only the View
        // All action.
        val previews = collection.previews ?: arrayListOf<SabianFilePreview>()
        val size = previews.size

        // The collection's click listener is copied onto every preview. When the collection has
        // none, the previews keep whatever listener they already had.
        collection.onFileClickListener?.also { clickListener ->
            previews.forEach { preview ->
                preview.setOnFileClickListener(clickListener)
            }
        }
        val content = arrayListOf<Any>()
        // At most limit previews are shown. With 7 previews and a limit of 5, chunked(5) gives
        // chunks of 5 and 2, and only the first chunk is added. With exactly 5 previews, all of
        // them are added as they are.
        if(size > collection.limit) {
            content.addAll(
                    previews.chunked(collection.limit).get(0)
            )
        } else {
            content.addAll(previews)
        }
        // The action is appended whatever the count. Its lambda ignores the clicked view and
        // forwards the collection to onMoreClickListener only when one is set.
        content.add(ModelActionViewMore("View All") { root ->
            collection.onMoreClickListener?.also { vmlc ->
                vmlc.onMoreClick(collection)
            }
        }.setActionSize(R.dimen.sabian_action_size_width, R.dimen.sabian_action_size_height))

        innerAdapter = HomeAdapter(content)
        listFilePreviewCollection.adapter = innerAdapter
        title.text = collection.title
    }
}
