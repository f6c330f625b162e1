/*
 * Builds a repossession reminder: it keeps the schedule that reminder clients read, and on request
 * loads clients, collects those due for repossession and posts one notification listing them. The
 * context and user used when notifying are captured by init, so init must run before
 * notifyAllInstances. All state lives in the companion object and is shared across callers.
 */
package com.drarifen.universal.dev2018.modules.angaza.service

import android.content.Context
import android.content.Intent
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modules.angaza.AngazaHelper
import com.drarifen.universal.dev2018.modules.angaza.activities.customers.CustomersDueActivity
import com.drarifen.universal.dev2018.services.DrarifenNotifyHelper
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class AngazaNotifierHelper {

    companion object {

        /**
         * Eleven two-element entries: 8 through 13 and 19 through 23 in the first element, 0 in
         * the second. They are what getIntervals returns until setIntervals is called.
         */
        private val DEFAULT_INTERVALS = arrayListOf(
                arrayOf(8, 0),
                arrayOf(9, 0),
                arrayOf(10, 0),
                arrayOf(11, 0),
                arrayOf(12, 0),
                arrayOf(13, 0),
                arrayOf(19, 0),
                arrayOf(20, 0),
                arrayOf(21, 0),
                arrayOf(22, 0),
                arrayOf(23, 0)
        )

        /**
         * Starts as the same list object as DEFAULT_INTERVALS, not a copy.
         */
        private var CUSTOM_INTERVALS : ArrayList<Array<Int>> = DEFAULT_INTERVALS

        /**
         * Stores the caller's list by reference, so later changes the caller makes to it also
         * change what getIntervals returns.
         */
        @JvmStatic
        fun setIntervals(intervals : ArrayList<Array<Int>>) {
            this.CUSTOM_INTERVALS = intervals

        }


        // Hands out the current schedule
        @JvmStatic
        fun getIntervals() : ArrayList<Array<Int>> {
            // Returns the list last given to setIntervals, or the defaults if none was set.
            return CUSTOM_INTERVALS
        }

        /**
         * Stays null until init runs.
         */
        private var context : Context? = null
        /**
         * Read once in init, so a later change of user is not seen until init is called with
         * refresh set to true.
         */
        private var currentUser : SabianUser? = null
        private var hasInitialized = false
        /**
         * Evaluates to 100001 and is passed unchanged on every notify call.
         */
        private var notID = 10*10*10*10*10 + 1



        /**
         * Only the first call, or a call with refresh set to true, sets up preferences and
         * notifications and stores the context and user. Any other call returns at once and
         * ignores its context.
         */
        @JvmStatic
        fun init(c : Context, refresh : Boolean = false) {
            if(refresh)
                hasInitialized = false

            if(hasInitialized)
                return

            context = c
            DrarifenHelper.initPreferences(context, false)
            DrarifenNotifyHelper.init(c)
            currentUser = DrarifenHelper.getCurrentUser()

            hasInitialized = true

        }

        @JvmStatic
        fun notifyAllInstances() {
            // Checked on every call, before any client loading.
            if(!DrarifenHelper.userIsLoggedIn()) {
                SabianUtilities.WriteLog("User has been logged out. No need for notif")
                return
            }

            try {

                // Passing true re-initialises AngazaHelper on each notification run, using the
                // application context captured by init.
                AngazaHelper.init(context?.applicationContext, true)
                AngazaHelper.getClients(true, true, 10)

                val overDueClients = AngazaHelper.getClientsDueForRepossession()

                SabianUtilities.WriteLog("Angaza : " + overDueClients.size +" over due clients found in queue. Attempting to notify the user")

                if(overDueClients.isEmpty()) {
                    SabianUtilities.WriteLog("Angaza : No over due clients found in queue")
                    return
                }

                // With names "X" the greeting is "Dear X". With no user or null names it is "Hello
                // there".
                val userName = currentUser?.names?.let { "Dear $it" } ?: "Hello there"

                val message = StringBuilder(String.format("%s\nThis is to notify you that the following list of customers are due for repossession: \n\n",userName))

                // One line per client. For example, name N with daysDue 5 gives "Account for N is
                // due for repossession with 5 days overdue".
                for(client in overDueClients)
                    message.append(String.format("Account for %s is due for repossession with %s days overdue", client.name, client.account.daysDue.toString())).append("\n")

                val intent = Intent(context, CustomersDueActivity::class.java)

                // NEW_TASK is required by Android to start an activity from a non-activity
                // context. SINGLE_TOP reuses the activity if it is already on top.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

                intent.putExtra("loadedFromNotification", true)
                DrarifenNotifyHelper.notify(notID, "Due For Repossession", message.toString(), true, true, intent)

            } catch (ex : Exception) {}


        }
    }







}
