/*
 * Schedules daily repeating broadcasts to DrarifenAlarmReceiver at hour/minute times held in
 * companion-object state. init must run before startNotifyAlarm, which uses the stored context to
 * get the AlarmManager and build the PendingIntents. Call setNotifyTimes first if needed, because
 * the times are read only when scheduling. Each slot gets its own request code, so rescheduling
 * replaces that slot's alarm instead of adding another.
 */
package com.drarifen.universal.dev2018.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.receivers.DrarifenAlarmReceiver
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Calendar

class DrarifenAlarmHelper {

    companion object {

        /**
         * Null until init runs.
         */
        private var context: Context? = null
        private var currentUser: SabianUser? = null
        private var hasInitialized = false
        /**
         * Each entry is {hour, minute} on a 24-hour clock.
         */
        private val DEFAULT_NOTIFY_TIMES = arrayListOf(
                arrayOf(9, 0),
                arrayOf(12, 0),
                arrayOf(15, 0)
        )
        private var notifyTimes = DEFAULT_NOTIFY_TIMES
        private var notID = 8900001

        @JvmStatic
        fun setNotifyTimes(times: ArrayList<Array<Int>>) {
            notifyTimes = times
        }

        @JvmStatic
        fun getNotifyTimes(): ArrayList<Array<Int>> {
            // Returns the list given to setNotifyTimes, or the defaults 9:00, 12:00 and 15:00.
            return notifyTimes
        }

        @JvmStatic
        fun init(c: Context, refresh: Boolean = false) {
            if (refresh) {
                hasInitialized = false
            }
            if (hasInitialized) {
                return
            }
            context = c
            DrarifenHelper.initPreferences(context, false)
            currentUser = DrarifenHelper.getCurrentUser()
            hasInitialized = true
        }

        @JvmStatic
        fun startNotifyAlarm() {
            val t = getNotifyTimes()
            for (i in t.indices) {
                val calendar = Calendar.getInstance()
                // Seconds are cleared; a time already past today is moved to tomorrow, then
                // repeats daily.
                calendar.timeInMillis = System.currentTimeMillis()
                val time = t[i]
                calendar.set(Calendar.HOUR_OF_DAY, time[0])
                calendar.set(Calendar.MINUTE, time[1])
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // Example at 13:30: the 9:00 and 12:00 slots move to tomorrow, while 15:00 stays
                // today.
                if (calendar.timeInMillis <= System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                }
                SabianUtilities.WriteLog("Drarifen Alarm setting for " + calendar.get(Calendar.HOUR_OF_DAY) + " : " + calendar.get(Calendar.MINUTE))
                val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, DrarifenAlarmReceiver::class.java)
                // The request code is the slot index plus a base, giving codes 6425610 to 6425612
                // for the three default slots. FLAG_UPDATE_CURRENT reuses the existing
                // PendingIntent for that code.
                val pending = PendingIntent.getBroadcast(context, 6425610 + i,  // to make them unique
                        intent, PendingIntent.FLAG_UPDATE_CURRENT)
                // Clears any earlier alarm for this slot, so repeated calls do not stack alarms.
                alarmManager.cancel(pending)
                // specifies that the alarm should replicate itself
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                        AlarmManager.INTERVAL_DAY, pending)
            }
            SabianUtilities.WriteLog("Drarifen notification alarm has been initialized nigga")
        }
    }
}
