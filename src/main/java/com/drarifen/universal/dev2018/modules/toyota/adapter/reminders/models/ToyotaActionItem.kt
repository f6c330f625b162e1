/*
 * Holds a titled action with an optional icon and a callback that receives the action itself.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models

class ToyotaActionItem(title: String, var icon: String?, var onActionItem: ((ToyotaActionItem) -> Unit)? = null) {
    var title: String = title
    override fun toString() = title
}
