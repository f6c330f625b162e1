/*
 * Reads reminder rows from the Dev2018_QuestionDueDates table into SabianQuestionDueDate objects,
 * optionally only those whose UserID matches a given user. getClients returns one list ordered by
 * ReminderDate descending, optionally keeping one row per telephone and respondent pair, while
 * getDueDates groups rows under each ReminderDate in ascending order. The async wrappers call
 * onBeforeLoad on the calling thread, run the matching query on the IO dispatcher, then on the
 * Main dispatcher wait for that job before handing the result or the caught exception to a
 * ClientsLoadListener.
 */
package com.drarifen.universal.dev2018.modules.toyota.helpers

import android.content.Context

import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.structures.SabianUser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClientsHelper
{
    companion object {

        /**
         * Each cursor row fills one SabianQuestionDueDate through getDetails, so every row in the
         * query order becomes a list entry unless the distinct filter drops it.
         */
        @JvmStatic
        fun getClients(context: Context, user: SabianUser? = null, showDistinctPhones: Boolean = false): ArrayList<SabianQuestionDueDate> {

            val questions: ArrayList<SabianQuestionDueDate> = ArrayList()

            val db = DrarifenDatabase.getInstance(context)
            var queryString = "select qd.* from Dev2018_QuestionDueDates qd"
            val args: java.util.ArrayList<String> = ArrayList()

            if (user != null) {
                // The placeholder and the single entry in args are added together, so with no user
                // the query has no placeholder and an empty argument array.
                queryString += " WHERE UserID = ?"
                args.add(user.userID)
            }

            queryString += " order by ReminderDate desc"
            val cursor = db.writableDatabase.rawQuery(queryString, args.toTypedArray())

            while (cursor.moveToNext()) {

                val question = SabianQuestionDueDate(context)
                question.getDetails(cursor)

                // Because rows arrive newest first, the kept entry for a pair is its latest
                // reminder: rows dated later and earlier for the same phone and respondent leave
                // only the later one.
                if (showDistinctPhones) {
                    val dup = ArrayList<SabianQuestionDueDate>()
                    for (q in questions){
                        if ((q.telephone == question.telephone) && (q.respondentID == question.respondentID)){
                            dup.add(q)
                        }
                    }

                    // Skip entries whose phone and respondent were already added
                    if (dup.isNotEmpty()) continue else questions.add(question)

                } else {
                    questions.add(question)
                }

            }

            cursor.close()

            return questions

        }


        /**
         * Works in two passes: one query collects the distinct reminder dates, then one query per
         * date loads that date's rows.
         */
        @JvmStatic
        fun getDueDates(context: Context, user: SabianUser? = null): LinkedHashMap<String, ArrayList<SabianQuestionDueDate>> {

            val dueDates: LinkedHashMap<String, ArrayList<SabianQuestionDueDate>> = LinkedHashMap()

            val dates = ArrayList<String>()

            val db = DrarifenDatabase.getInstance(context)

            var queryString = "SELECT DISTINCT(ReminderDate) FROM Dev2018_QuestionDueDates qd"
            val args: java.util.ArrayList<String> = ArrayList()

            if (user != null) {
                queryString += " WHERE UserID = ?"
                args.add(user.userID)
            }

            queryString += " ORDER BY ReminderDate ASC"

            var cursor = db.writableDatabase.rawQuery(queryString, args.toTypedArray())
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    dates.add(cursor.getString(cursor.getColumnIndex("ReminderDate")))
                }
            }

            cursor.close()

            for (date in dates) {

                val questions = ArrayList<SabianQuestionDueDate>()

                // When a user is given, each date returns only that user's rows, as the dates do.
                cursor = db.writableDatabase.rawQuery("select qd.* from Dev2018_QuestionDueDates qd where qd.ReminderDate=?" + (if (user != null) " AND UserID = ?" else ""), arrayOf(date ?: "" ?: "") + args)

                if (cursor.count > 0) {

                    while (cursor.moveToNext()) {
                        val question = SabianQuestionDueDate(context)
                        question.getDetails(cursor)

                        questions.add(question)
                    }

                }

                cursor.close()

                // Dates with no loaded rows get no key, so callers never see an empty group.
                if (questions.isNotEmpty()) {
                    // LinkedHashMap keeps insertion order, so keys come out in the ascending order
                    // of the first query.
                    dueDates[date] = questions
                }
            }

            return dueDates

        }

        /**
         * clients, isSuccess and error are shared with both coroutines; the IO job writes them and
         * the Main coroutine reads them only after join returns.
         */
        @JvmStatic
        fun getClientsAsync(context: Context, user: SabianUser? = null, listener: ClientsLoadListener, showDistinctPhones: Boolean = false) {
            listener.onBeforeLoad()

            var clients: ArrayList<SabianQuestionDueDate>? = null
            var isSuccess = false
            var error: Throwable? = null

            val loadJob = GlobalScope.launch(Dispatchers.IO) {
                try {
                    clients = getClients(context, user, showDistinctPhones)
                    isSuccess = true
                } catch (e: Exception) {
                    error = e
                    isSuccess = false
                }

            }

            GlobalScope.launch(Dispatchers.Main) {
                // Joining first means the callback never sees the values before the load has
                // finished.
                loadJob.join()
                if (isSuccess)
                    // isSuccess becomes true only after clients is assigned, so the non-null
                    // assertion holds on this branch.
                    listener.onClientsLoaded(clients!!)
                else
                    listener.onError(error!!)
            }
        }

        /**
         * Same flow as getClientsAsync, but the result is the date-grouped map and goes to
         * onClientsDateLoaded.
         */
        @JvmStatic
        fun getDueDatesAsync(context: Context, user: SabianUser? = null, listener: ClientsLoadListener) {
            listener.onBeforeLoad()

            var clients: LinkedHashMap<String, ArrayList<SabianQuestionDueDate>>? = null
            var isSuccess = false
            var error: Throwable? = null

            val getterJob = GlobalScope.launch(Dispatchers.IO) {
                try {
                    clients = getDueDates(context, user)
                    isSuccess = true
                } catch (e: Exception) {
                    error = e
                    isSuccess = false
                }

            }

            GlobalScope.launch(Dispatchers.Main) {
                getterJob.join()
                if (isSuccess)
                    listener.onClientsDateLoaded(clients!!)
                else
                    listener.onError(error!!)
            }

        }



    }



    // The two result callbacks have empty default bodies, so an implementer overrides only the one
    // for the async call it uses; onBeforeLoad and onError have no default and must be
    // implemented.
    interface ClientsLoadListener
    {
        fun onBeforeLoad()
        fun onClientsLoaded(clients: ArrayList<SabianQuestionDueDate>) {}
        fun onClientsDateLoaded(clients: LinkedHashMap<String, ArrayList<SabianQuestionDueDate>>) {}
        fun onError(e: Throwable)
    }



}
