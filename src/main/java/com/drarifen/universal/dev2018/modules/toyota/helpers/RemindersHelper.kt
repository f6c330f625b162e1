/*
 * Loads the reminders whose next reminder date is today for one user, by joining each reminder
 * with its due-date row, and offers both a blocking call and a coroutine-based one. The async call
 * runs the blocking query on the IO dispatcher, then a second coroutine on the main dispatcher
 * waits for it and reports to a listener. The blocking method is synchronized, so concurrent loads
 * run one at a time.
 */
package com.drarifen.universal.dev2018.modules.toyota.helpers

import android.content.Context
import android.database.SQLException
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionReminder
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import org.joda.time.LocalDate

class RemindersHelper {

    /**
     * Only onBeforeLoad and onError must be implemented, because onRemindersLoad has an empty
     * default body.
     */
    interface RemindersLoadListener {
        fun onBeforeLoad()
        fun onRemindersLoad(reminders: ArrayList<SabianQuestionReminder>) {}
        fun onError(e: Throwable)
    }

    companion object {
        /**
         * Get the user's reminders scheduled for today from database.
         */
        @JvmStatic
        @Synchronized
        fun getTodaysScheduledReminders(context: Context, user: SabianUser? = null): ArrayList<SabianQuestionReminder> {
            val activeReminders = ArrayList<SabianQuestionReminder>()
            try {
                val db = DrarifenDatabase.getInstance(context)
                // LocalDate prints in ISO year-month-day form, so rows only match if
                // NextReminderDate is stored as that exact text.
                val datestring = LocalDate.now().toString()
                val query = StringBuilder()
                        .append("select qr.*, qd.QuestionName,qd.RespondentName,qd.ReminderDueDays,qd.QuestionID,qd.ReminderDate,qd.Extras,qd.SurveyID,qd.DoneQuestionIDs,qd._id,qd.Telephone,qd.Location,qd.IsFromLocal,qd.UserID,qd.DealStatus  from Dev2018_QuestionReminders qr inner join Dev2018_QuestionDueDates qd on qr.DueDateID = qd._id where qr.NextReminderDate=?")
                        .append(" AND qd.UserID = ?")
                        .toString()
                // Without a user, "-1" is passed as the user id
                val cursor = if (user != null) {
                    db.writableDatabase.rawQuery(query, arrayOf(datestring, user.userID))
                } else {
                    db.writableDatabase.rawQuery(query, arrayOf(datestring, "-1"))
                }

                // Each reminder fills itself from the cursor's current row, so it must read before
                // the next moveToNext.
                while (cursor.moveToNext()) {
                    val reminder = SabianQuestionReminder(context)
                    reminder.getDetails(cursor)
                    activeReminders.add(reminder)
                }
                cursor.close()
                SabianUtilities.WriteLog("Total reminders found in database are ${activeReminders.size}")
            } catch (e: SQLException) {
                SabianUtilities.WriteLog("Could not get users reminders due to exceptions ${e.message}")
                e.printStackTrace()
            }
            return activeReminders
        }

        @JvmStatic
        fun getTodaysScheduledRemindersAsync(context: Context, user: SabianUser? = null, listener: RemindersLoadListener) {
            listener.onBeforeLoad()
            // Both coroutines share these variables, and join() makes the IO write finish before
            // the main coroutine reads them.
            var remindersLoaded = ArrayList<SabianQuestionReminder>()
            var exception: Throwable? = null
            val getterJob = GlobalScope.launch(Dispatchers.IO) {
                try {
                    remindersLoaded = getTodaysScheduledReminders(context, user)
                } catch (e: Exception) {
                    exception = e
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                getterJob.join()
                // onError is reached only by exceptions other than SQLException, since those are
                // handled inside the blocking call.
                if (exception != null) {
                    listener.onError(exception!!)
                } else {
                    listener.onRemindersLoad(remindersLoaded)
                }
            }
        }
    }
}
