/*
 * Wraps an employee for a list, with a click callback, a current-user flag and actions whose ids
 * come from addActionItem. Equality and hashing use only the employee, so wrappers of equal
 * employees match whatever their actions or flag. Setters return the item for chaining.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter.models

import com.drarifen.universal.dev2018.structures.SabianEmployee

class EmployeeItem  {
    var employee: SabianEmployee
    var actions = arrayListOf<ActionItem>()
    var onClickItem: ((EmployeeItem) -> Unit)? = null
    var isCurrentUser = false


    /**
     * Delegates to the one-argument constructor to set the employee, then stores the callback.
     */
    constructor(customer: SabianEmployee, onClickItem: ((EmployeeItem) -> Unit)?) : this(customer) {
        this.onClickItem = onClickItem
    }

    constructor(employee: SabianEmployee) {
        this.employee = employee
    }

    companion object{
        /**
         * Incremented before each use, so the first id issued is 9010; nothing shown resets it.
         */
        private var ActionID = 9009L
    }

    // Gives each added action a unique id from a counter shared by all items.
    fun addActionItem(action: ActionItem): EmployeeItem {
        ActionID++
        action.setID(ActionID)
        actions.add(action)
        return this
    }

    fun setIsCurrentUser(isCurrentUser: Boolean): EmployeeItem {
        this.isCurrentUser = isCurrentUser
        return this
    }

    override fun toString(): String {
        return "EmployeeItem(employee=$employee)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val item = other as EmployeeItem
        return this.employee == item.employee
    }

    override fun hashCode(): Int {
        return this.employee.hashCode()
    }
}
