/*
 * Models a titled action with an optional icon, value and callback, and treats two actions as
 * equal when they share an ID, whatever their titles.
 */
package com.drarifen.universal.dev2018.modules.mtn.adapters.models

/**
 *
 * ACTION ITEM
 * An action that can be attached to a customer item, identified by its ID
 *
 */
class ActionItem(title: String, icon: String?, var onActionItem: ((ActionItem) -> Unit)? = null) {
    var title : String = ""
    /**
     * Stays -1 until setID runs, so every action not yet given an ID is equal to every other one.
     */
    var ID = -1L
    var icon : String? = null
    var value : Any? = null
    init {
        this.title = title
        this.icon = icon
    }

    constructor(title: String, icon: String?, value: Any, onActionItem:((ActionItem) -> Unit)? = null) : this(title, icon, onActionItem) {
        this.value = value
    }

    fun setID(l: Long): ActionItem {
        this.ID = l
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActionItem

        if (ID != other.ID) return false

        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

}
