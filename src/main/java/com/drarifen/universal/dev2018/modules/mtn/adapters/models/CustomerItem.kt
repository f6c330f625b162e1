/*
 * Wraps an MTNCustomer with an optional click callback and a list of actions, and treats two items
 * as equal when they hold equal customers. addActionItem stamps each added action from a counter
 * shared by all CustomerItem instances, so actions added through it get distinct IDs.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters.models

import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer

class CustomerItem(var customer: MTNCustomer) {
    var onClickItem: ((CustomerItem) -> Unit)? = null
    var actions : ArrayList<ActionItem> = ArrayList()

    companion object {
        // Starts at 9009 and is increased before use, so the first ID handed out is 9010, the next
        // 9011.
        private var ActionID = 9009L
    }


    constructor(customer: MTNCustomer, onClickItem: ((CustomerItem) -> Unit)?) : this(customer) {
        this.onClickItem = onClickItem
    }

    /**
     *
     * Gives the action the next action ID and adds it to this customer
     *
     */
    fun addActionItem(action: ActionItem): CustomerItem {
        ActionID += 1L
        action.setID(ActionID)

        actions.add(action)
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomerItem

        if (customer != other.customer) return false

        return true
    }

    override fun hashCode(): Int {
        return customer.hashCode()
    }

    override fun toString(): String {
        return "CustomerItem(customer=$customer)"
    }

}
