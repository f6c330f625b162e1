/*
 * Uploads the locally stored question due dates to a remote endpoint, then replaces the local
 * due-date and reminder tables with whatever the server sends back. onStartCommand loads the user
 * and database and calls sync. OnlineSyncHandler then runs RemindersGetterTask, which serializes
 * the due dates in the background. On the main thread, syncOnline adds request fields to the same
 * params map and posts it. A successful response starts OfflineSyncHandlerTask, which purges and
 * rewrites both tables. The companion flag isSyncing is raised at start and cleared when the
 * upload fails or the local rewrite finishes, before the service stops itself.
 */
package com.drarifen.universal.dev2018.modules.toyota.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import android.os.IBinder

import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionReminder
import com.drarifen.universal.dev2018.modules.toyota.structures.models.DueDateModel
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.services.DrarifenService
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog

@Deprecated("Everything is now synced on client submission for both online and offline. Meaning OnDemandSyncing. Check out the DueDateQuestionObserver for more")
class ToyotaRemindersSyncService : DrarifenService() {

    /**
     * Assigned in initElements. OfflineSyncHandlerTask dereferences it with !!, so initElements
     * must run before any sync starts.
     */
    private var sdb: DrarifenDatabase? = null
    private var user: SabianUser? = null

    private fun startNotification() {
        this.startNotification(INTENT_DEVICE_SYNC_NOTIFICATION, "Syncing clients", "Drarifen is syncing clients")
    }

    /**
     * Called from the upload error listener and after the offline rewrite, so the notification is
     * removed whenever the service ends itself.
     */
    fun stop() {
        stopNotification()
        stopSelf()
    }

    override fun onDestroy() {
        stopNotification()
        super.onDestroy()
    }

    /**
     * initElements has to come before sync, because the tasks started by sync later read user and
     * sdb. START_STICKY asks Android to recreate the service if it is killed, which runs this
     * whole sequence again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        WriteLog("TY Reminder Service  The reminder sync service has been started")
        initElements()
        sync()
        startNotification()
        return Service.START_STICKY
    }

    fun sync() {
        //        Asynchronous synchronization
        val handler = OnlineSyncHandler()
        handler.sync()
    }

    private fun initElements() {
        DrarifenHelper.initPreferences(applicationContext)
        user = DrarifenHelper.getCurrentUser()
        sdb = DrarifenDatabase.getInstance(applicationContext)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    inner class OnlineSyncHandler {
        // Properties
        private val params = HashMap<String, String>()
        /**
         * Only RemindersGetterTask writes these. OfflineSyncHandlerTask declares its own fields
         * with the same names, which shadow these inside that task.
         */
        private var isSuccess = true
        private var errorMessage = ""

        fun sync() {
            WriteLog("TY Reminder Service  Syncing online reminders")
            isSyncing = true
            RemindersGetterTask().execute()
        }

        private fun syncOnline() {
            params["storeType"] = "reminders"
            val currentCoordinates = DrarifenHelper.getCurrentCoordinates()

            // Without known coordinates, Longitude and Latitude are left out of the request
            // instead of being sent empty.
            if (currentCoordinates != null) {
                params["Longitude"] = currentCoordinates["longitude"].toString()
                params["Latitude"] = currentCoordinates["latitude"].toString()
            }
            params["DeviceTime"] = NortatraSystem.getCurrentDateString()
            // With no current user, both UserID and CompanyID are omitted.
            if (user != null) {
                params["UserID"] = user!!.userID
                // A null company ID is logged, and "-1" is sent in its place through an
                // immediately invoked lambda.
                params["CompanyID"] = user!!.companyID ?: {
                    WriteLog("TY Reminder Service  No company ID sir -1")
                    "-1"
                }()
            }

            SabianOnlineHandler(applicationContext, SYNC_URL,
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                            WriteLog("TY Reminder Service  Reminder sync before loading")
                        }

                        override fun onSuccessLoad(response: String?) {
                            try {
                                // execute returns at once, so this catch only sees failures to
                                // start the task. Parse and insert errors are handled inside the
                                // task and reported in its onPostExecute.
                                OfflineSyncHandlerTask().execute(response)
                                WriteLog("TY Reminder Service  Reminders have been synced online successfully")
                            } catch (e: Exception) {
                                WriteLog(("TY Reminder Service  Error syncing reminders : " + e.message
                                        + " Response " + response))
                                e.printStackTrace()
                                isSyncing = false
                                this@ToyotaRemindersSyncService.stop()
                            }

                        }

                        override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                            WriteLog(("TY Reminder Service  Error syncing reminders "
                                    + "error title : " + title
                                    + " error response : " + errorResponse
                                    + " status code : " + statusCode))
                            isSyncing = false
                            this@ToyotaRemindersSyncService.stop()
                        }
                    }
            ).setParams(params).post()
        }

        /**
         * Converts each due date to its model form so Gson can serialize it. An empty local list
         * still yields a valid empty JSON array, and the upload still happens.
         */
        private fun getRemindersToBeSynced(): ArrayList<DueDateModel> {
            val list = SabianQuestionDueDate.getDueDateList(applicationContext, DrarifenHelper.getCurrentUser(), false)
            WriteLog("TY Reminder Service  Attempting to sync " + list.size + " reminders")
            val finalList = ArrayList<DueDateModel>()
            for (dueDate in list) {
                finalList.add(dueDate.toModel())
            }
            return finalList
        }

        internal inner class OfflineSyncHandlerTask : AsyncTask<String, Void, Void>() {
            // Properties
            var sql: SQLiteDatabase? = null
            var isSuccess = true
            var errorMessage = ""

            override fun onPreExecute() {
                super.onPreExecute()
                // The writable database is opened on the main thread before doInBackground runs,
                // so the worker thread below uses an already open handle.
                sql = sdb!!.writableDatabase
                WriteLog("TY Reminder Service  Syncing online reminders to offline")
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (!isSuccess) {
                    WriteLog("TY Reminder Service  Failed to sync online reminders to offline $errorMessage")
                } else {
                    WriteLog("TY Reminder Service  Synced online reminders to offline successfully")
                }
                isSyncing = false
                this@ToyotaRemindersSyncService.stop()
            }

            /**
             * The work runs on a separate thread that is joined at once. doInBackground therefore
             * blocks until the purge and inserts finish, and onPostExecute sees their final
             * isSuccess and errorMessage.
             */
            override fun doInBackground(vararg strings: String): Void? {
                val response = strings[0]
                WriteLog("TY Reminder Service Response is $response")
                val insertion = Thread(Runnable {
                    // A parse failure returns before the purge, so existing local rows are kept
                    // when the response is not a due-date array.
                    val remindersArray = try {
                        SabianUtilities.GetStandardGson().fromJson(response, Array<DueDateModel>::class.java)
                    } catch (e: Exception) {
                        isSuccess = false
                        errorMessage = e.message ?: ""
                        e.printStackTrace()
                        return@Runnable
                    }
                    val list = ArrayList<SabianQuestionDueDate>()
                    // A null parse result leaves the list empty, but both tables are still purged
                    // below, so local due dates and reminders end up cleared.
                    if (remindersArray != null) {
                        for (model in remindersArray) {
                            val reminder = SabianQuestionDueDate().fromModel(model)
                            list.add(reminder)
                        }
                    }
//                    purge due dates table
                    if (sql != null) {
                        // A null where clause deletes every row, so the server response becomes
                        // the complete local set.
                        sql!!.delete("Dev2018_QuestionDueDates", null, null)
                    }
//                    purge reminders table
                    if (sql != null) {
                        sql!!.delete("Dev2018_QuestionReminders", null, null)
                    }

                    // Each row id returned by insertOrThrow becomes the due date's DBID before its
                    // reminders are stored, which links the reminders to the new row. For example,
                    // three due dates in the response give three inserted rows, each with its
                    // reminders stored.
                    for (dueDate in list) {
                        try {
                            // Marks the row as received from the server rather than created on
                            // this device.
                            dueDate.isFromLocal = false
                            val dbID = if (sql != null) sql!!.insertOrThrow("Dev2018_QuestionDueDates", null, dueDate.getInsertUpdateParams()) else null
                            if (dbID == null) {
                                throw NullPointerException()
                            }
                            dueDate.DBID = dbID
                            SabianQuestionReminder(applicationContext).storeDueDateReminders(dueDate)
                            isSuccess = true
                        } catch (e: SQLiteException) {
                            isSuccess = false
                            errorMessage = e.message!!
                            e.printStackTrace()
                        }

                    }
                })
                insertion.start()
                insertion.join()
                return null
            }
        }

        private inner class RemindersGetterTask : AsyncTask<Void, Void, Void>() {

            /**
             * Any failure while reading or serializing is recorded on the handler, so
             * onPostExecute skips the upload.
             */
            override fun doInBackground(vararg voids: Void): Void? {
                try {
                    val reminders = getRemindersToBeSynced()
                    params["QuestionReminders"] = SabianUtilities.GetStandardGson().toJson(reminders)
                } catch (e: Exception) {
                    isSuccess = false
                    errorMessage = "There was an error syncing the reminders " + e.message
                }

                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // Only a successful serialization leads to the network post. Otherwise the error
                // is logged and the service stops.
                if (isSuccess) {
                    syncOnline()
                } else {
                    WriteLog(errorMessage)
                    stopSelf()
                }
            }
        }

    }

    companion object {

        // Properties
        private const val INTENT_DEVICE_SYNC_NOTIFICATION = 9910089

        /**
         * Target of the POST made in syncOnline. The action query parameter is part of the
         * constant.
         */
        const val SYNC_URL = "https://apps.example/api/v1/modules?action=toyota"

        /**
         * Static, so other code can check whether a sync is in progress without holding a
         * reference to the service.
         */
        var isSyncing = false
    }
}
