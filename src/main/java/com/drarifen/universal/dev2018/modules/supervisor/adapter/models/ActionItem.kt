/*
 * Holds a titled action with an optional icon, an attached value and a callback taking the item
 * itself. Equality and hashing use only ID, which stays -1 until setID assigns one, so unassigned
 * items all compare equal.
 */
package com.drarifen.universal.dev2018.modules.supervisor.adapter.models

class ActionItem {
    var value: Any? = null
    var title: String = ""
    var icon: String? = null
    var ID = -1L
    var onActionItem: ((ActionItem) -> Unit)? = null



    constructor(title: String, icon: String?, onActionItem: ((ActionItem) -> Unit)? = null) {
        this.icon = icon
        this.onActionItem = onActionItem
        this.title = title
    }

    constructor(title: String, icon: String?, value: Any, onActionItem: ((ActionItem) -> Unit)? = null) {
        this.value = value

        this.icon = icon
        this.onActionItem = onActionItem
        this.title = title
    }

    /**
     * Returns the same item so the call can be chained.
     */
    fun setID(ID: Long): ActionItem {
        this.ID = ID
        return this
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes, so an instance of a subclass never equals a plain ActionItem.
        if (javaClass != other?.javaClass) return false

        val item = other as ActionItem
        return this.ID == item.ID
    }

    override fun hashCode(): Int {
        return this.ID.hashCode()
    }
}
