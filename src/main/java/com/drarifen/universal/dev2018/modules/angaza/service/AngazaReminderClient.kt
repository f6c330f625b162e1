/*
 * Connects the Angaza notifier to the reminder framework: it supplies the schedule and performs
 * the notification. Each callback first runs AngazaNotifierHelper.init, so the helper has a
 * context whichever callback comes first. Repeat init calls return early.
 */
package com.drarifen.universal.dev2018.modules.angaza.service

import android.content.Context
import com.drarifen.universal.dev2018.services.reminders.ReminderClient
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class AngazaReminderClient : ReminderClient(){


    init {
        SabianUtilities.WriteLog("Angaza : The reminder client has been initialized and registered")
    }
    /**
     * The ID is the fully qualified class name.
     */
    override fun getID() = javaClass.name.toString()
    override fun getNotificationIntervals(context : Context) : ArrayList<Array<Int>> {
        AngazaNotifierHelper.init(context)
        return AngazaNotifierHelper.getIntervals()
    }
    override fun notify(context: Context) {
        AngazaNotifierHelper.init(context)
        AngazaNotifierHelper.notifyAllInstances()
    }
}
