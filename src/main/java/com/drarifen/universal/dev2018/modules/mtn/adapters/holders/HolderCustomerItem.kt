/*
 * Renders one customer card with the name, town, contacts, a round avatar, a nested list of three
 * business attributes and a single row of action buttons. init sets up the attribute list's layout
 * manager and spacing once per holder. bind replaces the texts, the click handler and both
 * adapters on every call. bind stores the item first because the attribute and action helpers read
 * it back from that field, so they must not run before bind.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.mtn.adapters.MTNAdapter
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.AttributeItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.CustomerItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class HolderCustomerItem(v: View) : RecyclerView.ViewHolder(v)
{
    /**
     * Set by bind. The helper methods assert that it is non-null.
     */
    private var item: CustomerItem? = null

    init
    {
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderRetailCustomerAttributes)
            .apply {
                // Vertical and not reversed, with vertical scrolling switched off on this nested
                // list.
                layoutManager = SabianFlexibleScrollLayoutManager(
                    itemView.context,
                    RecyclerView.VERTICAL,
                    false
                )
                    .setCanScrollVertically(false)
                // Adds a top margin, sized by the vertical_item_padding dimension, to the
                // attribute rows.
                addItemDecoration(
                    SabianRecyclerMarginTopDecorator(
                        itemView.context.resources.getDimensionPixelSize(R.dimen.vertical_item_padding)
                    )
                )
            }
    }

    fun bind(item: CustomerItem)
    {
        this.item = item
        val customer = item.customer

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderRetailCustomerItemName)
            .apply {
                // customer!! throws if the item has no customer. After this line the smart cast
                // lets the later lines use customer directly.
                text = "Name : ${customer!!.names}"
            }

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderRetailCustomerItemLocation)
            .apply {
                // A null town shows as "Unknown".
                text = "${customer.town ?: "Unknown"}"
            }

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderRetailCustomerItemContacts)
            .apply {
                text = customer.contacts
            }

        itemView.findViewById<LinearLayout>(R.id.rll_HolderRetailCustomerItemContainer)
            .setOnClickListener {
                item.onClickItem?.invoke(item)
            }

        Picasso.get().run{
            // Always loads the same placeholder drawable, not a customer photo, cropped into a
            // circle.
            load(R.drawable.ic_baseline_person_outline_48dp)
                .centerCrop()
                .fit()
                .transform(CircleImageTransform())
                .into(
                    itemView.findViewById<ImageView>(R.id.img_HolderRetailCustomerItemImage),
                    object: Callback
                    {
                        override fun onSuccess() {
                            // The spinner is hidden only after a successful load. On error it
                            // keeps its current visibility.
                            itemView.findViewById<ProgressBar>(R.id.pb_HolderRetailCustomerItemImageLoader)
                                .visibility = View.GONE
                        }
                        override fun onError(e: Exception) {}
                    }
                )
        }

        initAttributes()
        initActions()
    }

    private fun initAttributes()
    {
        val customer = item!!.customer
        val attributes = arrayListOf<Any>()

        // Three fixed rows in this order, each passing the customer's field as it is.
        attributes.add(AttributeItem("Business Name", customer!!.businessName))
        attributes.add(AttributeItem("Business Type", customer.businessType))
        attributes.add(AttributeItem("Device Tag", customer.deviceTag))

        itemView.findViewById<RecyclerView>(R.id.rcl_HolderRetailCustomerAttributes)
            .apply {
                // A new adapter is made on each bind, so a recycled card shows only the current
                // customer's rows.
                adapter = MTNAdapter(attributes)
            }
    }

    private fun initActions()
    {
        // Copies the actions into a list of Any, the same element type the attribute list hands to
        // MTNAdapter.
        val actions = arrayListOf<Any>()
        item!!.actions.forEach {
            actions.add(it)
        }

        // One column per action, so all actions sit in a single row
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderRetailCustomerItemActionList)
            .apply {
                // With no actions the span count is kept at one, since the grid manager rejects
                // zero.
                layoutManager = GridLayoutManager(context, actions.size.coerceAtLeast(1))
            }

        // For example, three actions give a three-span grid with three buttons in one row. No
        // actions give a one-span grid with an empty adapter.
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderRetailCustomerItemActionList)
            .apply {
                adapter = MTNAdapter(actions)
            }
    }
}
