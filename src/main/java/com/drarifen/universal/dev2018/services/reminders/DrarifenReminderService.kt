/*
 * Runs a background service that checks every minute whether any registered reminder client is due
 * and calls its notify. onStartCommand initializes ReminderHelper and ActionHelpers and fires
 * action 101. If no clients are registered it stops itself; otherwise it loads the notification
 * logs, starts one scheduler and posts the running notification. Each tick calls attemptNotify,
 * which reads the current clients and passes each to attemptNotifyForClient; that method matches
 * [hour, minute] intervals and records every notify through ReminderLogHelper. The scheduler lives
 * in the companion, so it is shared across service instances until onDestroy shuts it down and
 * clears it.
 */
package com.drarifen.universal.dev2018.services.reminders

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionReminder
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.DrarifenService
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class DrarifenReminderService : DrarifenService() {

    companion object {
        const val NOTIFICATION_ID_FOLLOW_UP = 10298384
        const val CORE_POOL_SIZE = 10
        /**
         * Period of the reminder check in minutes; the minute-level matching in
         * attemptNotifyForClient assumes one tick per minute.
         */
        const val INTERVAL_SCHEDULER: Long = 1

        @JvmStatic
        var reminderScheduler: ScheduledExecutorService? = null
        @JvmStatic
        var clients: LinkedHashMap<String, ReminderClient> = linkedMapOf()

        @JvmStatic
        var logs: ArrayList<ReminderLogModel>? = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ReminderHelper.init(applicationContext)
        /* Initialize the action helpers */
        ActionHelpers.init()

        /** Action $id 101
         * When background services are initialized
         * **/
        ActionHelpers.getActionReminder().trigger(
                ActionReminder
                        .Payload(applicationContext, 101))

        /* Init the clients in memory */
        clients = ReminderHelper.getClients() ?: linkedMapOf()
        // With nothing to remind, START_NOT_STICKY keeps the system from recreating the service
        // after it is killed.
        if (clients.isEmpty()) {
            SabianUtilities.WriteLog(
                    "DrarifenReminderHelper Service : No clients have been found. Stopping service")
            this.stopSelf()
            return Service.START_NOT_STICKY
        }

        /*  Init the logs object  */
        logs = ReminderLogHelper.getNotificationLogs(applicationContext, true, true)
        SabianUtilities.WriteLog("DrarifenReminderHelper Service" +
                " : The intervals are ${SabianUtilities.GetStandardGson().toJson(logs)}")

        this.initScheduler()
        this.startNotification()
        // START_STICKY asks the system to restart the service after it is killed, which runs this
        // method and the scheduler setup again.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        try {
            reminderScheduler?.shutdown()
        } catch (ex: Exception) {
        } finally {

            // Nulling the scheduler lets the next initScheduler build a fresh pool; otherwise its
            // guard would find the shut-down one and return.
            if (reminderScheduler != null) {
                reminderScheduler = null
            }

            this.stopNotification()

            super.onDestroy()
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    private fun startNotification() {
        this.startNotification(NOTIFICATION_ID_FOLLOW_UP, "Follow Up Reminder", "Follow Up Reminder Service is running")
    }

    private fun initScheduler() {
        if (reminderScheduler != null) {
            return
        }

        reminderScheduler = Executors.newScheduledThreadPool(CORE_POOL_SIZE)

        // The first run is immediate and later runs come every minute. The catch is needed because
        // a ScheduledExecutorService suppresses all later runs once a periodic task throws.
        reminderScheduler?.scheduleAtFixedRate({
            try {
                this.attemptNotify()
            } catch (ex: Exception) {
                SabianUtilities.WriteLog("DrarifenReminderHelper Service Could not attempt notify ${ex.message}")
                ex.printStackTrace()
            }
        }, 0, INTERVAL_SCHEDULER, TimeUnit.MINUTES)
        SabianUtilities.WriteLog("DrarifenReminderHelper Service Follow up service has been set")
    }

    @Synchronized
    private fun attemptNotify() {
        // Clients are read on every tick, so clients registered or deleted after start take effect
        // at the next minute.
        val clients = ReminderHelper.getClients() ?: linkedMapOf()
        SabianUtilities.WriteLog("DrarifenReminderHelper Service Total clients ${clients.size}")
        clients.forEach { (key, client) ->
            try {
                attemptNotifyForClient(key, client)
            } catch (ex: Exception) {
                SabianUtilities.WriteLog("DrarifenReminderHelper Service Failed To Notify Client With Key $key : ${ex.message}")
                ex.printStackTrace()
            }
        }
    }

    @Synchronized
    private fun attemptNotifyForClient(key: String, client: ReminderClient) {
        val now = DrarifenHelper.getNowLocalDateTime()
        val date = now.toLocalDate()
        val dayIntervals: List<Array<Int>> = client.getNotificationIntervals(applicationContext)
        val todayInterval = dayIntervals
                .filter { it[0] == now.hourOfDay && it[1] == now.minuteOfHour }

        SabianUtilities.WriteLog("DrarifenReminderHelper Service " +
                "Attempting to find intervals for $key")
        if (todayInterval.isNotEmpty()) {
            SabianUtilities.WriteLog("DrarifenReminderHelper Service " +
                    "Found reminder time for $now and time schedule ${SabianUtilities.GetStandardGson().toJson(todayInterval)}. Attempting to notify")
            client.notify(this)
            // The minute that fired is logged, so the catch-up branch will not notify it again
            // later in the hour.
            ReminderLogHelper.addNotificationLogFor(applicationContext, key, date.toString(), arrayOf(now.hourOfDay, now.minuteOfHour), true)
        } else {
            SabianUtilities.WriteLog("DrarifenReminderHelper Service " +
                    "Could not find notify time for key $key and date time $now. Attempting to check if it has been skipped")
            /* Find the intervals of this client under the current hour */
            val todayHourIntervals = dayIntervals
                    .filter { it[0] == now.hourOfDay }
            SabianUtilities.WriteLog("DrarifenReminderHelper Service found ${todayHourIntervals.size} notify times for key $key under ${now.hourOfDay}")
            todayHourIntervals.forEach {
                if (it[1] < now.minuteOfHour) {
                    /* Get todays logs and search for the interval that maybe skipped for failed notification*/
                    if (!ReminderLogHelper.notificationLogExistsFor(applicationContext, key, date.toString(), it)) {
                        SabianUtilities.WriteLog("DrarifenReminderHelper Service found ${SabianUtilities.GetStandardGson().toJson(it)} intervals that have not been notified yet and notify status false")
                        client.notify(this)
                        ReminderLogHelper.addNotificationLogFor(applicationContext, key, date.toString(), it, true)
                    } else {
                        SabianUtilities.WriteLog("DrarifenReminderHelper Service found ${SabianUtilities.GetStandardGson().toJson(it)} intervals for key $key that have already been notified")
                    }
                } else {
                    SabianUtilities.WriteLog("DrarifenReminderHelper Service found ${SabianUtilities.GetStandardGson().toJson(it)} intervals for key $key that have not been notified yet but it is not yet time. Its now $now")
                }
            }
        }
    }
}
