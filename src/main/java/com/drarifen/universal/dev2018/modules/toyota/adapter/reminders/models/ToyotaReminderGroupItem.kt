/*
 * Groups reminder items under a title, and identifies a group by its title alone.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models

class ToyotaReminderGroupItem(title: String, groupItems: ArrayList<ToyotaReminderItem>) {
    var title: String? = title
    var groupItems: ArrayList<ToyotaReminderItem>? = groupItems

    fun hasItems() = !groupItems.isNullOrEmpty()

    /**
     * Only title is compared, which matches hashCode, so two groups with the same title but
     * different item lists are equal; an object of a subclass never equals one of this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ToyotaReminderGroupItem

        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        return title?.hashCode() ?: 0
    }

    override fun toString() = "ToyotaReminderGroupItem(title=$title) Total Items ${groupItems?.size}"
}
