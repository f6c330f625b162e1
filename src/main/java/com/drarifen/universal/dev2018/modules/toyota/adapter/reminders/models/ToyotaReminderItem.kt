/*
 * Holds one reminder row's display fields, a click callback and a list of action items. The fields
 * can be filled one at a time through setters that return the item, so calls chain. They can also
 * be filled all at once by assigning dueDate, whose setter copies its values across. The
 * deprecated progress listener and flag are superseded by the action list.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models

import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate

class ToyotaReminderItem(
        var customerName: String? = null,
        var phoneNumber: String? = null,
        var location: String? = null,
        var visitDate: String? = null,
        var status: String? = null,
        var ID: Any? = null,
        var onClickItem: ((ToyotaReminderItem) -> Unit)? = null ) {

    @Deprecated(
            message = "Not in use. User reminder actions instead"
    )
    var onProgressClickListener: ((ToyotaReminderItem)->Unit)? = null

    @Deprecated(
            message = "Not in use. Use reminder actions instead"
    )
    var displayProgress: Boolean = false

     /**
      * Starts empty; addActionItem appends in call order and does not reject duplicates.
      */
     var actions: ArrayList<ToyotaActionItem> = arrayListOf()

    var dueDate: SabianQuestionDueDate? = null
        set(dueDate) {
            field = dueDate

            // ID keeps the due date object itself, not a field of it.
            ID = dueDate
            customerName = dueDate?.respondentName
            location = dueDate?.location
            phoneNumber = dueDate?.telephone
            visitDate = dueDate?.reminderDate
            status = dueDate?.status
        }

    /**
     * Returns this, so a caller can write item.setID(x).setCustomerName(n).
     */
    fun setID(ID: Any?): ToyotaReminderItem {
        this.ID = ID
        return this
    }

    fun setOnClickItem(onClickItem: ((ToyotaReminderItem)->Unit)?): ToyotaReminderItem {
        this.onClickItem = onClickItem
        return this
    }

    fun setCustomerName(customerName: String): ToyotaReminderItem {
        this.customerName = customerName
        return this
    }

    fun setPhoneNumber(phoneNumber: String): ToyotaReminderItem {
        this.phoneNumber = phoneNumber
        return this
    }

    fun setLocation(location: String): ToyotaReminderItem {
        this.location = location
        return this
    }

    fun setVisitDate(visitDate: String): ToyotaReminderItem {
        this.visitDate = visitDate
        return this
    }

    @Deprecated(
            message = "Not in use. Use AddActionItem instead",
            ReplaceWith("addActionItem")
    )
    fun setOnProgressClickListener(onProgressClickListener: ((ToyotaReminderItem) -> Unit)?): ToyotaReminderItem {
        this.onProgressClickListener = onProgressClickListener
        return this
    }

    fun addActionItem(action: ToyotaActionItem): ToyotaReminderItem {
        this.actions.add(action)
        return this
    }

    /**
     * ID appears as its hashCode, or 0 when it is null, rather than as its text.
     */
    override fun toString() = "ToyotaReminderItem(customerName=$customerName, phoneNumber=$phoneNumber, location=$location, visitDate=$visitDate, status=$status, ID=${ID?.hashCode() ?: 0})"
}
