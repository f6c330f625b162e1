/*
 * Binds one employee card: name, phone, a current-user badge, a circular photo, a fixed set of
 * attribute rows and a grid of actions. bind stores the item first, because initAttributes and
 * initActions read it back through the item field and must run after it. Attribute rows are built
 * by hand with HolderAttributeItem inside a LinearLayout, while actions go through a nested
 * SupervisorListAdapter. Each bind resets these nested views, so a recycled holder shows only the
 * current employee.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.controls.picasso.SabianBadger
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.supervisor.adapter.SupervisorListAdapter
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.AttributeItem
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.EmployeeItem
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class HolderEmployeeItem(v: View) : RecyclerView.ViewHolder(v) {

    init {
        // The layout manager is set once per holder, and each bind only swaps the adapter, so
        // actions fill three to a row.
        val actionsList = v.findViewById<RecyclerView>(R.id.rcl_HolderEmployeeItemActionList)
        actionsList.layoutManager = GridLayoutManager(v.context, 3)
    }

    /**
     * Set only by bind; the two init methods dereference it with !!, so calling them before any
     * bind throws.
     */
    private var item: EmployeeItem? = null

    fun bind(item: EmployeeItem) {
        this.item = item

        val employee = item.employee
        val name = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderEmployeeItemName)
        name.text = "Name : ${employee.names}"

        val phone = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderEmployeeItemContacts)
        phone.text = employee.phone

        val phoneContainer = itemView.findViewById<LinearLayout>(R.id.ll_HolderEmployeeItemContactsContainer)
        // The whole contact row disappears when the utility reports the phone as empty, rather
        // than showing a blank line.
        phoneContainer.visibility = if (SabianUtilities.IsStringEmpty(employee.phone)) View.GONE else View.VISIBLE

        val employeeContainer = itemView.findViewById<LinearLayout>(R.id.rll_HolderEmployeeItemContainer)
        // The listener captures this bind's item and a later bind replaces it, so a tap reports
        // the employee currently shown.
        employeeContainer.setOnClickListener { item.onClickItem?.invoke(item) }

        val badge = itemView.findViewById<ImageView>(R.id.img_HolderEmployeeBadge)

        val badgerLabel =
                SabianBadger.Builder()
                        .type(2)
                        .badgeColor(ContextCompat.getColor(badge.context, R.color.colorPrimary))
                        .text1("You")
                        .build()

        badge.setImageDrawable(badgerLabel)
        badge.visibility = if (item.isCurrentUser) View.VISIBLE else View.GONE

        val image = itemView.findViewById<ImageView>(R.id.img_HolderEmployeeItemImage)

        // The photo loads asynchronously. Both callbacks hide the progress bar, and on failure a
        // person placeholder is loaded in its place without the circle transform.
        Picasso.get()
                .load(employee.photoUrl)
                .centerCrop()
                .fit()
                .transform(CircleImageTransform())
                .into(image, object : Callback {
                    override fun onSuccess() {
                        val employeeProgress = itemView.findViewById<ProgressBar>(R.id.pb_HolderEmployeeItemImageLoader)
                        employeeProgress.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        val employeeProgress = itemView.findViewById<ProgressBar>(R.id.pb_HolderEmployeeItemImageLoader)
                        employeeProgress.visibility = View.GONE
                        Picasso.get()
                                .load(R.drawable.ic_baseline_person_outline_48dp)
                                .centerCrop()
                                .fit()
                                .into(itemView.findViewById<ImageView>(R.id.img_HolderEmployeeItemImage))
                    }
                })

        initAttributes()
        initActions()
    }

    private fun initAttributes() {
        val employee = item!!.employee
        val attributes = mutableListOf<AttributeItem>()

        attributes.add(AttributeItem(name = "ID Number", value = employee.idnumber))
        attributes.add(AttributeItem(name = "Email", value = employee.email))

        val attributeContainer = itemView.findViewById<LinearLayout>(R.id.rcl_HolderEmployeeAttributesContainer)
        // Clearing first keeps a recycled holder from stacking rows; without it, a third bind
        // would show six rows instead of two.
        attributeContainer.removeAllViews()

        for (attribute in attributes) {
            // Inflated with no parent, so the layout root's own layout params are dropped and
            // addView applies the container's defaults.
            val vi = LayoutInflater.from(attributeContainer.context).inflate(R.layout.supervisor_holder_attribute_item, null)
            val itemHolder = HolderAttributeItem(v = vi)
            attributeContainer.addView(itemHolder.itemView)
            itemHolder.bind(attribute = attribute)
        }
    }

    private fun initActions() {
        // The actions are copied into a List<Any> to match the nested adapter's element type; each
        // one is shown with whatever view type getItemViewType picks for its class.
        val actions = mutableListOf<Any>()
        for (action in item!!.actions)
            actions.add(action)

        // With no actions, the grid drops any adapter and rows from an earlier bind of this
        // recycled holder.
        if (actions.isNotEmpty()) {
            // A new adapter starts with no list, so submitList inserts every action instead of
            // diffing against the previous employee's actions.
            val actionsAdapter = SupervisorListAdapter()
            val actionsList = itemView.findViewById<RecyclerView>(R.id.rcl_HolderEmployeeItemActionList)
            actionsList.adapter = actionsAdapter
            actionsAdapter.submitList(actions)
        } else {
            itemView.findViewById<RecyclerView>(R.id.rcl_HolderEmployeeItemActionList).adapter = null
        }
    }
}
