/*
 * Reacts to reminder broadcasts: a payload with load type 101 registers an AngazaReminderClient
 * with ReminderHelper under a fixed key. deInit removes the client under that same key, so the two
 * key strings must stay equal.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import android.content.Context

import com.drarifen.universal.dev2018.broadcasters.ActionReminder
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.angaza.service.AngazaReminderClient
import com.drarifen.universal.dev2018.services.reminders.ReminderHelper

import java.util.Observable

class ReminderObserver : SabianObserver() {
    override fun getID(): String {
        return "ANGAZA_REMINDER_DETECTOR"
    }

    override fun update(o: Observable?, arg: Any?) {
        // The cast throws if the argument is null or not an ActionReminder.Payload.
        val payload = arg as ActionReminder.Payload

        when (payload.loadType) {
            101 -> {
                ReminderHelper.registerClient(payload.context.applicationContext, "ANGAZA_REMINDER_CLIENT", AngazaReminderClient())
            }
        }
    }

    override fun deInit(context: Context) {
        super.deInit(context)
        ReminderHelper.deleteClient(context, "ANGAZA_REMINDER_CLIENT")
    }
}
