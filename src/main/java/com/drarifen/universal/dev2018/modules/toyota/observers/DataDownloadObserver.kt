/*
 * Reacts to the data download broadcast in two phases chosen by the payload's action: phase 0 adds
 * the locally created due dates to the upload parameters, and phase 1 stores the downloaded option
 * lists and then syncs clients and users into the local database. The payload field is shared
 * state that update replaces on each call and that both phases and the inner sync handler read.
 * Phase 1 returns once the sync is launched, so the database work finishes later on an IO thread.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import android.database.sqlite.SQLiteDatabase
import com.drarifen.universal.dev2018.broadcasters.ActionDataDownload
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenUsersHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionReminder
import com.drarifen.universal.dev2018.modules.toyota.structures.models.ToyotaDataModel
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Handles the Toyota module's part of the data download: adds the local due dates to the upload
// parameters before the upload and stores the downloaded data offline after it
class DataDownloadObserver : SabianObserver() {

    private var payload: ActionDataDownload.Payload? = null
    private var preUpload: Boolean = false

    override fun update(o: Observable?, arg: Any?) {
        // The payload comes from the observable itself, not from arg, so o must be an
        // ActionDataDownload or this cast throws; an action other than 0 or 1 does nothing.
        val actionDataDownload: ActionDataDownload = o as ActionDataDownload
        payload = actionDataDownload.payload

        val action = payload?.action
        if (action == 0) {
            loadBeforeUpload()
        } else if (action == 1) {
            loadAfterUpload()
        }
    }

    private fun loadBeforeUpload() {

        DrarifenHelper.initPreferences(payload?.context)
        // Preferences are initialised from the payload context before the login check; with no
        // logged-in user nothing is added to the upload.
        if (!DrarifenHelper.userIsLoggedIn()) return

        if (preUpload) {

            val context = payload?.context!!
            val currentUser = DrarifenHelper.getCurrentUser()
            val dueDateList = SabianQuestionDueDate.getDueDateList(context, currentUser, false)

            // Only the due dates created locally are uploaded
            val localDueDateList = dueDateList.filter { it.isFromLocal }
            val dueDateDataModelList = localDueDateList.map { it.toModel() }

            // Due dates synced down are saved with isFromLocal false, so they are left out here;
            // the upload parameters map must already exist, or the !! throws.
            payload?.uploadParams!!["TY_LocalDueDates"] = SabianUtilities.GetStandardGson().toJson(dueDateDataModelList)
            // The count logged is of the whole list, so with 5 due dates of which 2 are local it
            // logs 5 while only 2 are sent.
            SabianUtilities.WriteLog("TY : TY:_ Starting to upload due dates online with total due date customers ${dueDateList.size}")

        }

    }

    private fun loadAfterUpload() {

        SabianUtilities.WriteLog("TY : The ${getID()} observer has received the data download event")
        // The JSON is parsed here only for the option lists; SyncHandler parses the same string
        // again for clients and users. dataJson must be non-null here.
        val model = SabianUtilities.GetStandardGson().fromJson(payload?.dataJson!!, ToyotaDataModel::class.java)

        // Store the key searches
        model?.keySearch?.let {
            // Each list present in the model is turned back into JSON and stored as an option
            // string; a missing list leaves its stored option untouched.
            SabianUtilities.GetStandardGson().toJson(it).
                    apply {
                        // NortatraOptions.init is not called before this option, unlike the two
                        // below, so it relies on options having been initialised earlier.
                        NortatraOptions.addOption("TY_QKS_OPTION", this, true)
                        SabianUtilities.WriteLog("TY : The question key search stored are $this")
                    }
        }

        model?.followUpSurveys?.let {
            SabianUtilities.GetStandardGson().toJson(it).apply {
                NortatraOptions.init(payload!!.context)
                NortatraOptions.addOption("tyFollowUpSurveyIDS", this, true)
                SabianUtilities.WriteLog("TY : The follow up ids stored are $this")
            }
        }

        model?.assignmentSurveys?.let {
            SabianUtilities.GetStandardGson().toJson(it).apply {
                NortatraOptions.init(payload!!.context)
                NortatraOptions.addOption("tyAssignmentSurveyIDS", this, true)
                SabianUtilities.WriteLog("TY : The assignment ids stored are $this")
            }
        }

        SyncHandler(payload?.dataJson).sync()
    }

    override fun getID(): String {
        return "TY_DATA_DOWNLOAD_OBSERVER"
    }

    /**
     * Being inner, it reads the observer's current payload field at each use rather than a copy,
     * so an update call that lands before the coroutine runs changes the context it uses; only the
     * data string is fixed at construction.
     */
    inner class SyncHandler(private val dataString: String? = null) {

        private var sql: SQLiteDatabase? = null
        private var user: SabianUser? = null
        private var model: ToyotaDataModel? = null
        private var isSuccess = true
        private var errorMessage = ""

        init {
            initElements()
        }

        private fun initElements() {

            // Opened on the thread that builds the handler, before sync moves the work to an IO
            // thread; a missing database instance makes the !! throw there.
            sql = DrarifenDatabase.getInstance(payload?.context)!!.writableDatabase
            DrarifenHelper.initPreferences(payload?.context)
            user = DrarifenHelper.getCurrentUser()

            SabianUtilities.WriteLog("TY : Syncing online data to offline")

        }

        fun startSyncing() {

            if (dataString == null) {
                SabianUtilities.WriteLog("TY : TY:_ No data string found for download")
                return
            }

            try {
                model = SabianUtilities.GetStandardGson().fromJson(dataString, ToyotaDataModel::class.java)

                // Start the synchronization for the reminders and the clients here
                syncReminders()
                // syncReminders catches its own errors and only sets isSuccess to false, so users
                // still sync after a reminder failure; exceptions from parsing or from syncUsers
                // land in the catch below.
                syncUsers()

            } catch (exception: Exception) {
                isSuccess = false
                errorMessage = exception.message ?: "Unknown"
            }

            if (isSuccess) {
                SabianUtilities.WriteLog("TY : Synced online data to offline successfully")
            } else {
                SabianUtilities.WriteLog("TY : Failed to sync online data to offline $errorMessage")
            }

        }

        /**
         * The lock is this handler instance, and loadAfterUpload builds a new handler for each
         * download.
         */
        @Synchronized
        private fun syncReminders() {
            val clients = model?.clients

            // The deletes and inserts share one transaction: if any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the deletes as
            // well, leaving the previously stored rows in place.
            sql?.beginTransaction()
            try {

                // Clear the stored due dates and reminders before saving the downloaded ones
                sql?.delete("Dev2018_QuestionDueDates", null, null)
                sql?.delete("Dev2018_QuestionReminders", null, null)

                if (clients != null) {
                    SabianUtilities.WriteLog("TY : Found ${clients.size} client data to be synced")
                    for (model in clients) {

                        var dueDate = SabianQuestionDueDate().fromModel(model)
                            // Marking it as not local keeps it out of the next pre-upload list.
                            dueDate.isFromLocal = false
                            // insertOrThrow throws on a failed insert, which ends the loop and
                            // rolls the transaction back; the returned row id is set before the
                            // reminders are stored for this due date.
                            dueDate.DBID = sql?.insertOrThrow("Dev2018_QuestionDueDates", null, dueDate.getInsertUpdateParams())!!

                            // Store the reminders here for the due dates
                            val context = payload?.context!!
                            SabianQuestionReminder(context).storeDueDateReminders(dueDate)

                            isSuccess = true
                        }
                    SabianUtilities.WriteLog("TY : Synced ${clients.size} client data successfully")
                }
                else {
                    SabianUtilities.WriteLog("TY : No client data found to be synced from online to offline")
                }

                sql?.setTransactionSuccessful()
                } catch (exception: Exception) {
                    isSuccess = false
                    errorMessage = exception.message ?: ""
                    exception.printStackTrace()
                    SabianUtilities.WriteLog("TY : Failed to register clients ${exception.message}")
                }
                finally {
                    sql?.endTransaction()
            }

        }

        @Synchronized
        private fun syncUsers() {

            val users = model?.users

            if (users == null) {
                SabianUtilities.WriteLog("TY : No users found to sync")
            }
            else {
                val _users = users.toCollection(ArrayList())
                DrarifenUsersHelper.init(payload!!.context)
                if (DrarifenUsersHelper.addUsers(_users, true, false)) {
                    SabianUtilities.WriteLog("TY : Synced users successfully")
                }
                else {
                    SabianUtilities.WriteLog("TY : Failed to sync users")
                }
            }

        }

        fun sync() {
            // Returns at once; the coroutine runs in GlobalScope, so it is tied to no screen or
            // observer lifecycle and is not cancelled with them.
            GlobalScope.launch(Dispatchers.IO) {
                startSyncing()
            }
        }

    }
}
