/*
 * Keeps a log of reminder times per key, grouped by day, in a static cached list of
 * ReminderLogModel that is stored as one JSON option through NortatraOptions. getNotificationLogs
 * loads the cache, or reloads it when asked, and the lookup methods read from it.
 * addNotificationLogFor and updateNotificationFor first reload from storage, change one model, put
 * it back into the list and then write the whole list back. Times are matched by their first two
 * elements, hour and minute.
 */
package com.drarifen.universal.dev2018.services.reminders

import android.content.Context
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import kotlin.jvm.JvmStatic

class ReminderLogHelper {

    companion object {

        private const val OPTION_KEY_NOTIFICATION_LOGS = "DRARIFEN_NOTIFICATION_LOGS"
        /**
         * Caps how many distinct day keys one log may hold, not how many times a day may hold;
         * once over it, every day except the one being added is dropped.
         */
        private const val MAXIMUM_DAILY_LOGS = 10

        /**
         * Shared cache for all callers; null means not loaded yet, and getNotificationLogs fills
         * it.
         */
        @JvmStatic
        private var logs: ArrayList<ReminderLogModel>? = null

        @JvmStatic
        fun addNotificationLogFor (
                context : Context,
                key: String,
                day: String,
                hourMinute: Array<Int>,
                replaceIfDayIsNotFound: Boolean) {

            var toSave : Boolean = false

            // Reloads from storage so the edit starts from the stored state rather than whatever
            // is in memory.
            getNotificationLogs(context,true, true)

            SabianUtilities.WriteLog("ReminderHelper : The logs are ${SabianUtilities.GetStandardGson().toJson(logs)}")

            var log : ReminderLogModel? = getNotificationLogFor(context, key)

            // A new model is made only when no log has this key; updateLogAction later adds it to
            // the list.
            if(log == null) {
                log = ReminderLogModel(key)
                log.intervals = LinkedHashMap()
            }


            // Replaces the model where the list already holds it (indexOf uses equals), otherwise
            // appends it, and marks the list for one write at the end.
            val updateLogAction : () -> Unit = {
                val indexOf =
                        logs!!
                                .indexOf(
                                        log!!
                                )

                if(indexOf > -1) {
                    logs!![indexOf] = log
                } else {
                    logs!!.add(log!!)
                }
                toSave = true
            }

            // For a new day with replaceIfDayIsNotFound set, all earlier days are cleared, so the
            // log ends up holding only this day.
            if(!log.intervals.containsKey(day)) {
                //Create a new day
                if(replaceIfDayIsNotFound)
                    log.intervals = LinkedHashMap()
                log.intervals[day] = arrayOf(hourMinute)
                updateLogAction.invoke()
            } else if(!notificationLogExistsFor(context, key, day, hourMinute)){

                // The day exists but this time does not, so the new time goes to the front:
                // [[8,0]] plus [9,30] becomes [[9,30],[8,0]].
                val previous = log.intervals[day]!!.toList().toTypedArray()
                val previousList = ArrayList<Array<Int>>(previous.toList())

                previousList.add(0, hourMinute)
                log.intervals[day] = previousList.toTypedArray()

                updateLogAction.invoke()
            }

            // With 11 day keys and a maximum of 10, only the current day is kept, leaving a size
            // of 1.
            val size = log.intervals.keys.size
            if(size > MAXIMUM_DAILY_LOGS) {

                SabianUtilities.WriteLog("The maximum number of logs has been reached thus we need to clear. Size ${size} Maximum ${MAXIMUM_DAILY_LOGS}")


                // Iterate over a copy so entries can be removed from the map
                var entries = log.intervals.entries.toList()
                entries.forEach {
                    val key = it.key
                    val value = it.value

                    if(key != day) {
                        log.intervals.remove(key)
                    }

                }

                updateLogAction.invoke()
            }

            // Storage is written only when something changed, so adding a time that is already
            // logged writes nothing.
            if(toSave) {
                updateNotificationLogToDB(context)
            }

        }

        @JvmStatic
        fun updateNotificationFor (
                context : Context,
                key: String,
                day: String,
                hourMinute: Array<Int>,
                addIfNotFound: Boolean) {

            getNotificationLogs(context,true, true)

            // A missing time is either ignored or added through addNotificationLogFor, which
            // clears the other days if this day is new.
            if(!notificationLogExistsFor(context, key, day, hourMinute)) {
                if(!addIfNotFound)
                    return
                //If log isnt found we need to add
                addNotificationLogFor(context, key, day, hourMinute, replaceIfDayIsNotFound = true)
                return
            }

            //If exists we need to update
            val log = getNotificationLogFor(context, key)


            val previous = log!!.intervals[day]!!.toList().toTypedArray()
            val previousList = ArrayList<Array<Int>>(previous.toList())

            // The existence check above means an entry with this hour and minute is present, so
            // the index is at least 0; that entry is swapped for the passed array.
            previousList[previous.indexOfFirst { it[0] == hourMinute[0] && it[1] == hourMinute[1] }] = hourMinute
            log.intervals[day] = previousList.toTypedArray()

            //Update the actual log
            val indexOf = logs!!.indexOf(log)
            if(indexOf > -1) {
                logs!![indexOf] = log
            } else {
                logs!!.add(log)
            }

            updateNotificationLogToDB(context)

        }

        @JvmStatic
        fun getNotificationLogs(context: Context, refresh: Boolean = false, addIfNotFound: Boolean = true): ArrayList<ReminderLogModel> {

            /*
            Do the following - >
             1. Initialize the class if its to refresh
             2. Test if we need to refresh actual data
             3. Test if we have no data
             3. Serialize from json
            */
            if(refresh) {
                // Dropping the cache forces the next steps to read from storage.
                logs = null
            }

            if(logs != null) {
                return logs!!
            }


            NortatraOptions.init(context)
            // The list is set empty before parsing, so if parsing throws, the caller gets an empty
            // list.
            logs = arrayListOf()
            var json = NortatraOptions.getOption(OPTION_KEY_NOTIFICATION_LOGS)

            // On first use, the JSON of the empty list is stored as the default and read back.
            if(SabianUtilities.IsStringEmpty(json)) {

                //This serves as the first time option and the default json to place
                NortatraOptions.addOption(OPTION_KEY_NOTIFICATION_LOGS, SabianUtilities.GetStandardGson().toJson(logs), true)
                json = NortatraOptions.getOption(OPTION_KEY_NOTIFICATION_LOGS)
            }

            try {

                SabianUtilities.WriteLog("ReminderHelper : Logs are ${json}")

                val vLogs =  SabianUtilities.GetStandardGson().fromJson(json, Array<ReminderLogModel>::class.java)

                logs = arrayListOf(*vLogs)
            } catch (e: Exception) {
                SabianUtilities.WriteLog("ReminderHelper : Could not serialize notification logs data ${e.message}")
                e.printStackTrace()
            } finally {
                // Returning from finally makes the method return the list even when parsing
                // failed, and discards the exception.
                return logs!!
            }


        }

        @JvmStatic
        fun notificationLogExistsFor(context: Context, key: String, day: String?, hourMinute: Array<Int>) : Boolean {

            val log = (getNotificationLogFor(context, key) ?: run {
                SabianUtilities.WriteLog("ReminderHelper : No log exists for the key $key")
                return false
            })

            // A day with no entry, or a null day, gives an empty array and so false.
            val intervals = log.intervals[day] ?: arrayOf()
            return intervals.toList().any {
                it[0] == hourMinute[0] && it[1] == hourMinute[1]
            }

        }

        @JvmStatic
        fun getNotificationLogFor(context: Context, key: String) : ReminderLogModel? {

            var log : ReminderLogModel? = null

            // Load the logs if they have not been loaded yet
            getNotificationLogs(context, refresh = false)

            // After loading the cache is set, so an empty list here means no logs at all.
            if(logs == null || logs!!.isEmpty()) {
                SabianUtilities.WriteLog("ReminderLogHelper : Logs are null or empty")
                return null
            }

            // Takes the first model whose ID equals the key; any later model with the same ID is
            // never returned.
            val index = logs!!.indexOfFirst { it.ID == key }
            if(index > -1) {
                log = logs!![index]
            }
            else {
                SabianUtilities.WriteLog("ReminderLogHelper : No log found that matches the key $key")
                return null
            }

            return log
        }

        @JvmStatic
        private fun updateNotificationLogToDB(context: Context) : Boolean? {

            NortatraOptions.init(context.applicationContext)
            // Serializes the whole cached list, replacing the stored JSON, and returns what
            // addOption returns.
            return NortatraOptions.addOption(OPTION_KEY_NOTIFICATION_LOGS, SabianUtilities.GetStandardGson().toJson(logs), true)
        }

    }
}
