/*
 * Connects Toyota follow-up reminders to the shared ReminderClient, using its own class name as
 * the ID and passing work to ToyotaFollowUpReminderHelper.
 */
package com.drarifen.universal.dev2018.modules.toyota.services

import android.content.Context

import com.drarifen.universal.dev2018.services.reminders.ReminderClient
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class ToyotaReminderClient : ReminderClient() {
    override fun getID(): String {
        return this::class.java.name.toString()
    }

    init {
        SabianUtilities.WriteLog("Toyota : The reminder client has been initialized and registered")
    }

    override fun getNotificationIntervals(context: Context): ArrayList<Array<Int>> {
        // Without refresh, an already initialized helper keeps its state and only returns its
        // intervals.
        ToyotaFollowUpReminderHelper.init(context, false)
        return ToyotaFollowUpReminderHelper.intervals
    }

    override fun notify(context: Context) {
        // Refresh forces the stored context and cached user to reload before notifying with the
        // popup.
        ToyotaFollowUpReminderHelper.init(context, true)
        ToyotaFollowUpReminderHelper.notifyAllInstances(true)
    }
}
