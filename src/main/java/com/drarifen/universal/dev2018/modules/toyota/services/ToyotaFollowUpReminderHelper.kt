/*
 * Keeps process-wide state for follow-up reminders and turns today's scheduled reminders into one
 * notification. init stores the context, preferences, notify helper, current user and database,
 * and skips all of this on later calls unless refresh is set. notifyAllInstances depends on init
 * having run, because it uses the stored context with !!. It keeps reminders whose due date
 * parses, falls today or later and whose count is within durationDays. It then posts one message
 * listing each respondent and date, and can also open a popup list.
 */
package com.drarifen.universal.dev2018.modules.toyota.services

import android.content.Context
import android.content.Intent

import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modules.toyota.activities.FollowUpActivity
import com.drarifen.universal.dev2018.modules.toyota.helpers.RemindersHelper
import com.drarifen.universal.dev2018.modules.toyota.modals.ModalFollowUpListActivity
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.services.DrarifenNotifyHelper
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import org.joda.time.LocalDate

class ToyotaFollowUpReminderHelper{

    companion object {

        /**
         * The same ID is passed to DrarifenNotifyHelper.notify on every call.
         */
        @JvmStatic
        private var notID = 90002

        @JvmStatic
        private var context : Context? = null
        /**
         * Sixteen pairs, from [6,0] up to [21,0], one for each whole number from 6 through 21.
         */
        private val DEFAULT_INTERVALS = arrayListOf(arrayOf(6,0), arrayOf(7,0), arrayOf(8,0), arrayOf(9,0), arrayOf(10,0), arrayOf(11,0), arrayOf(12,0), arrayOf(13,0), arrayOf(14,0), arrayOf(15,0), arrayOf(16,0), arrayOf(17,0), arrayOf(18,0), arrayOf(19,0), arrayOf(20,0), arrayOf(21,0))
        /**
         * The getter returns the list last passed to the setter, DEFAULT_INTERVALS until then.
         */
        @JvmStatic
        var intervals : ArrayList<Array<Int>> = this.DEFAULT_INTERVALS
            set(value){
                field = value
            }
            get() = field
        @JvmStatic
        private var hasInitialized = false
        @JvmStatic
        private var sdb : DrarifenDatabase? = null
        @JvmStatic
        private var currentUser : SabianUser? = null

        @JvmStatic
        fun init(c: Context, refresh : Boolean = false){
            // Setting refresh clears the guard, so the context, preferences and current user are
            // reloaded, while sdb is still created only once.
            if (refresh)
                hasInitialized = false
            if (hasInitialized)
                return
            context = c
            DrarifenHelper.initPreferences(context, false)
            DrarifenNotifyHelper.init(c)
            currentUser = DrarifenHelper.getCurrentUser()
            if (sdb == null)
                sdb = DrarifenDatabase.getInstance(context)
            hasInitialized = true
        }

        @JvmStatic
        fun notifyAllInstances(showPopUp: Boolean = false) {
            // context is still null here if init has never run.
            DrarifenHelper.initPreferences(context)
            if (!DrarifenHelper.userIsLoggedIn()){
                SabianUtilities.WriteLog("User has been logged out. No need for notif")
                return
            }
            val list: ArrayList<SabianQuestionDueDate> = ArrayList()
            // Keep reminders due today or later whose count has not passed the duration
            val reminders = RemindersHelper.getTodaysScheduledReminders(context!!, DrarifenHelper.getCurrentUser()).filter { it1 ->
                val dueDate = it1.dueDate
                // A reminder with no due date is dropped.
                if (dueDate != null) {
                    var plausible = false
                    try{
                        // A reminderDate that fails to parse leaves plausible false, so that
                        // reminder is logged and dropped.
                        val reminderLocalDate = LocalDate.parse(dueDate.reminderDate)
                        // A reminder dated yesterday fails this check, while one dated today or
                        // any later day passes.
                        plausible = LocalDate.now().isBefore(reminderLocalDate) || LocalDate.now() == reminderLocalDate
                    }catch (e: Exception){
                        SabianUtilities.WriteLog("Date " + dueDate.reminderDate + " cannot be converted to local date " + e.message)
                        e.printStackTrace()
                    }
                    if (plausible)
                        // A null count is treated as 0, and a count equal to durationDays still
                        // passes, so count 3 with 3 days is kept; durationDays is asserted
                        // non-null.
                        plausible = (it1.reminderCount ?: 0) <= dueDate.durationDays!!
                    return@filter plausible
                } else false
            }
            reminders.forEach { it2 ->
                list.add(it2.dueDate!!)
            }
            SabianUtilities.WriteLog("TY : ${reminders.size} reminders found in queue. Attempting to notify the user")
            if (reminders.isEmpty()) {
                SabianUtilities.WriteLog("TY : No reminders found in queue")
                return
            }


            // This uses the user cached by init, while the filter above reads the current user
            // afresh.
            var message = if (currentUser?.names == null) "Hello there" else "Dear ${currentUser?.names}"
            message += "\nThis is to notify you that the following list of customers need to be visited: \n\n"

            reminders.forEach {
                // A null respondentName or reminderDate shows as "null" in the text.
                message += String.format("%s is to be visited on %s", it.dueDate?.respondentName, it.dueDate?.reminderDate) + "\n"
            }

            val intent = Intent(context, FollowUpActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("loadedFromNotification", true)
            DrarifenNotifyHelper.notify(notID, "Reminder for follow up", message, true, true, intent)
            if (showPopUp){
                // The popup opens only when no ModalFollowUpListActivity is active, and it
                // receives the due dates through a static field set before it starts.
                if (!ModalFollowUpListActivity.isActive){
                    ModalFollowUpListActivity.dueDates = list
                    Intent(context, ModalFollowUpListActivity::class.java).also { i ->
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        context?.startActivity(i)
                    }
                }
            }
        }
    }

}
