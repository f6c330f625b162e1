/*
 * Registers a reminder client under the key "TOYOTA_REMINDER_CLIENT" when a reminder payload with
 * load type 101 arrives, and removes it under the same key when the observer is torn down.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import android.content.Context
import com.drarifen.universal.dev2018.broadcasters.ActionReminder
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.toyota.services.ToyotaReminderClient
import com.drarifen.universal.dev2018.services.reminders.ReminderHelper
import java.util.Observable

class ReminderObserver : SabianObserver()
{
    override fun update(o: Observable?, arg: Any?)
    {
        // The unchecked cast throws if arg is null or is not an ActionReminder.Payload.
        val payload = arg as ActionReminder.Payload

        if (payload.loadType == 101)
            ReminderHelper.registerClient(payload!!.context.applicationContext, "TOYOTA_REMINDER_CLIENT", ToyotaReminderClient())

    }

    override fun deInit(context: Context)
    {
        super.deInit(context)

        // This key must match the one used in update, or the client stays registered.
        ReminderHelper.deleteClient(context, "TOYOTA_REMINDER_CLIENT")
    }

    //this is the ID of the detector for identification purposes
    override fun getID(): String
    {
        return "TOYOTA_FOLLOW_UP_DETECTOR"
    }
}
