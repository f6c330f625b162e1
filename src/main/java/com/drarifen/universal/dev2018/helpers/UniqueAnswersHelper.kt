/*
 * Keeps an in-memory cache of the rows in Dev2018_UniqueQuestionAnswers, so answers to questions
 * that need unique values can be checked without a database query each time. init fills the cache
 * at most once until it is called with refresh set, and initAsync runs the same load on an
 * AsyncTask. Both store the Context in a shared companion field that answerExists and
 * storeUniqueAnswer read later, so one of them must run first. answerExists scans a snapshot of
 * the cache, and storeUniqueAnswer writes a new row and appends it to the cache when the cache is
 * loaded.
 */
package com.drarifen.universal.dev2018.helpers

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask

import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.structures.SabianUniqueAnswers
import com.drarifen.universal.dev2018.utilities.SabianUtilities

/**
 * Handles the storing and retrieval of questionnaire questions whose answers must be unique.
 */
class UniqueAnswersHelper {

    /**
     * Runs init off the main thread using the companion context that initAsync sets just before
     * execute; a failure is only logged.
     */
    private class UniqueGetter(private val refresh: Boolean) : AsyncTask<Void, Void, Void>() {
        private var success = true

        override fun onPreExecute() {
            super.onPreExecute()
            SabianUtilities.WriteLog("Starting to load the unique values")
        }

        override fun doInBackground(vararg p0: Void?): Void? {
            try {
                init(context!!, refresh)
            } catch (e: Exception) {
                success = false
                SabianUtilities.WriteLog("Failed to load unique values ${e.message}")
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            SabianUtilities.WriteLog("Done loading the unique values")
        }
    }

    companion object {
        private var sdb: DrarifenDatabase? = null
        private var uniqueAnswersList: ArrayList<SabianUniqueAnswers>? = null
        private var context: Context? = null
        /**
         * Set by init even when loading failed, so later init calls skip loading until refresh is
         * true.
         */
        private var hasInitialized: Boolean = false

        /**
         * Start another thread to load the unique values in memory
         */
        @JvmStatic
        fun initAsync(context: Context, refresh: Boolean = false) {
            UniqueAnswersHelper.context = context
            UniqueGetter(refresh).execute()
        }

        /**
         * Load the unique values in memory to reduce the load from the database
         */
        @JvmStatic
        private fun initLocalUniqueList() {
            // A non-null list means a load was already attempted; init clears it on refresh to
            // force a reread.
            if (uniqueAnswersList != null) return

            // The list is assigned before the query, so if the query throws, the cache stays empty
            // instead of null and later calls return early here.
            uniqueAnswersList = ArrayList<SabianUniqueAnswers>()

            val db: SQLiteDatabase? = sdb?.writableDatabase
            // Throws if sdb is null, and init catches that; newest rows come first because of the
            // descending _id order.
            val cursor: Cursor = db!!.rawQuery("SELECT * FROM Dev2018_UniqueQuestionAnswers ORDER BY _id DESC", null)
            while (cursor.moveToNext()) {
                val uniqueAnswer = SabianUniqueAnswers()
                uniqueAnswer.getDetails(cursor)
                uniqueAnswersList?.add(uniqueAnswer)
            }

            cursor.close()
        }

        /**
         * Check whether a value has been stored already for that unique question
         */
        @JvmStatic
        fun answerExists(questionID: Long, answer: String, isSub: Boolean = false): Boolean {
            try {
                // Loads the cache on first use; if no context was ever set, the !! throws, which
                // is caught below and yields false.
                UniqueAnswersHelper.init(context!!, false)
                // Scans a copy instead of the shared list, so appends made during the scan do not
                // reach the iterator.
                val tempList = ArrayList<SabianUniqueAnswers>()
                tempList.addAll(uniqueAnswersList ?: ArrayList())
                // Matches on exact question ID and sub flag with both answers trimmed: stored "
                // A12 " matches input "A12", but "a12" does not, because the comparison is
                // case-sensitive.
                return tempList.any { it.QuestionID == questionID && it.Answer.trim() == answer.trim() && it.isFromSub == isSub }
            } catch (e: Exception) {
                SabianUtilities.WriteLog("Could not validate the unique questions ${e.message}")
                e.printStackTrace()
            }

            return false
        }

        /**
         * We only need to load the data from the SQLite database once
         */
        @JvmStatic
        fun init(context: Context, refresh: Boolean) {
            UniqueAnswersHelper.context = context
            // A refresh drops the cached list and the flag so the rows are read from the database
            // again.
            if (refresh) {
                hasInitialized = false
                uniqueAnswersList = null
            }

            if (hasInitialized) return
            sdb = DrarifenDatabase.getInstance(context)

            try {
                initLocalUniqueList()
            } catch (e: Exception) {
                SabianUtilities.WriteLog("Could not load unique values ${e.message}")
            }

            // Marked initialized even when loading failed above.
            hasInitialized = true
        }

        /**
         * Store the value for a unique question. If a value already exists the default is to ignore it
         */
        @JvmStatic
        fun storeUniqueAnswer(questionID: Long, surveyID: Long, answer: String, isSub: Boolean = false, isOffline: Boolean = true, checkIfExists: Boolean = false): Boolean {
            // This check compares against stored answers with the same isSub value.
            if (checkIfExists && UniqueAnswersHelper.answerExists(questionID, answer, isSub)) return true

            // Reached only when the existence check is off or found no match; a match returns true
            // without writing a row.
            val uniqueAnswer = SabianUniqueAnswers()
            uniqueAnswer.setQuestionID(questionID).setSurveyID(surveyID).setAnswer(answer).setFromSub(isSub).setOffline(isOffline)
            return try {
                uniqueAnswer.create(context, false, false)
                // Appended only when the cache is already loaded; otherwise the next load from the
                // database picks up the new row.
                uniqueAnswersList?.add(uniqueAnswer)
                SabianUtilities.WriteLog("The unique value has been stored")
                true
            } catch (e: Exception) {
                SabianUtilities.WriteLog("The unique value could not be stored ${e.message}")
                false
            }
        }
    }
}
