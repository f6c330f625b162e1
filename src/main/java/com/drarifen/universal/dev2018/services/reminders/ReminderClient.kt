package com.drarifen.universal.dev2018.services.reminders

import android.content.Context

/**
 * A module's reminder: the times of day ([hour, minute]) it wants to remind at, and what it does
 * then. Registered through ReminderHelper and run by DrarifenReminderService.
 */
abstract class ReminderClient {

    abstract fun getID(): String

    /**
     * Each entry is [hour, minute]. For example, [9, 30] reminds at 9:30.
     */
    abstract fun getNotificationIntervals(context: Context): List<Array<Int>>

    abstract fun notify(context: Context)
}
