/*
 * Downloads a summary payload for the logged-in user and stores its parts in preferences, options
 * and the local database, as an Android service. onStartCommand loads the current user and opens
 * the writable database, then promotes the service to the foreground on Android O and later. A
 * bound client reaches the instance through SyncBinder and calls loadData, whose success callback
 * parses the response into HomeSummaryData and passes it to syncData. SyncTask runs the settings,
 * modules, attendance, user, survey and question steps in order on an IO coroutine, then reports
 * success on the main thread and calls stop.
 */
package com.drarifen.universal.dev2018.services

import com.drarifen.universal.dev2018.DrarifenConfig

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionDataDownload
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper
import com.drarifen.universal.dev2018.operations.DrarifenApplication
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.operations.online.IResponseAction
import com.drarifen.universal.dev2018.operations.online.ResponseAction
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.structures.HomeSummaryData
import com.drarifen.universal.dev2018.structures.SabianAppVersion
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * stopSelf is called only from stop(), so every finishing path, whether success, request error,
 * parse error or missing user, clears isSyncing and drops the foreground notification the same
 * way.
 */
class DrarifenDataDownloadService : Service() {

    /**
     * Each callback goes through a safe call, so while no listener is set the events are simply
     * not reported.
     */
    private var onSyncOnlineListener: OnSyncOnlineListener? = null
    /**
     * The same binder is returned for every bind, so all clients reach this one service instance.
     */
    private val mBinder: IBinder = SyncBinder()
    private var onlineRepo: SabianOnlineHandler? = null
    private var currentUser: SabianUser? = null
    /**
     * Opened in onStartCommand, or in syncData if that has not run, so the load steps always get a
     * handle before SyncTask starts.
     */
    private var syncSQL: SQLiteDatabase? = null
    /**
     * Shared by the request handler and the start broadcast; loadData overwrites UserID and
     * CompanyID on each call.
     */
    private lateinit var params: HashMap<String, String>

    init {
        this.params = HashMap()
    }

    /**
     * Returns the service itself through apply, so a client can chain this with loadData.
     */
    fun setOnSyncOnlineListener(onSyncOnlineListener: OnSyncOnlineListener) = this.apply {
        this.onSyncOnlineListener = onSyncOnlineListener
    }

    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    /**
     * With no user, the listener gets status -2 and the service enters and leaves the foreground
     * at once. START_NOT_STICKY tells the system not to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        DrarifenHelper.initPreferences(applicationContext)
        currentUser = DrarifenHelper.getCurrentUser()
        if (currentUser == null) {
            onSyncOnlineListener?.onError("No user logged in", "Please log in to proceed", -2)
            SabianUtilities.WriteLog("No current user has been found for data download service")
            start()
            stop()
            return START_NOT_STICKY
        }
        val db = DrarifenDatabase.getInstance(applicationContext)
        syncSQL = db.writableDatabase

        start()
        return START_NOT_STICKY
    }

    /**
     * afterLoad runs first, so isSyncing is already false by the time the service stops;
     * stopForeground(true) also removes the notification.
     */
    internal fun stop() {
        afterLoad()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
        stopSelf()
    }


    private fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeGround()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun startForeGround() {
        val CHANNEL_ID = DrarifenNotifyHelper.createNotificationChannelForService(applicationContext)

        val notification: Notification =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Drarifen Loading")
                .setContentText("Downloading online content")
                .setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                .setOngoing(false)
                .build()

        // The fixed id from the companion is reused on each start, so a repeated start replaces
        // the notification instead of adding another.
        startForeground(INTENT_DATA_DOWNLOAD_NOTIFICATION, notification)
    }

    /**
     * Called from the handler's onBeforeLoad, so isSyncing turns true only once a request actually
     * begins.
     */
    private fun beforeLoad() {
        isSyncing = true
        onSyncOnlineListener?.onBeforeLoad()
    }

    private fun afterLoad() {
        isSyncing = false
    }

    /**
     * A missing user or field falls back to "-1", so a user with userID "15" and a null companyID
     * sends UserID=15 and CompanyID=-1. Any given onlineActions are handed to the handler before
     * get() starts the request.
     */
    fun loadData(onlineActions: HashMap<String, IResponseAction>? = null) {
        val userID = this.currentUser?.userID ?: "-1"
        params["UserID"] = userID
        val companyID = this.currentUser?.companyID ?: "-1"
        params["CompanyID"] = companyID

        onlineRepo = SabianOnlineHandler(
            applicationContext, DrarifenConfig.URL_MAIN,
            object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    beforeLoad()
                    // The action 0 broadcast carries the upload params when the download starts;
                    // SyncTask sends action 1 with the parsed data when it ends.
                    ActionHelpers.init()
                    ActionHelpers.getActionDataDownload().trigger(
                        ActionDataDownload.payloadBuilder()
                            .setAction(0)
                            .setContext(applicationContext)
                            .setUploadParams(params)
                    )
                }

                override fun onSuccessLoad(response: String?) {
                    try {
                        val gson = SabianUtilities.GetStandardGson()
                        // A null response makes Gson return null, which fails the non-null
                        // parameter check of syncData and lands in the catch below. Failures
                        // inside the sync steps are not caught here, because syncData only
                        // launches coroutines.
                        val data = gson.fromJson(response, HomeSummaryData::class.java)
                        syncData(data, response)
                    } catch (e: Exception) {
                        onSyncOnlineListener?.onError(
                            "Internal server error",
                            "An internal server error has occurred", -2
                        )
                        SabianUtilities.WriteLog("Internal server error ${e.message}")
                        e.printStackTrace()
                        stop()
                    }

                }

                // A request error notifies the listener and then ends the service through stop().
                override fun onErrorLoad(title: String, errorSubTitle: String, statusCode: Int) {
                    onSyncOnlineListener?.onError(
                        title,
                        errorSubTitle,
                        statusCode,
                        onlineRepo?.loadedActions
                    )
                    stop()
                }

            })
            .setParams(params)
        onlineActions?.let { onlineRepo?.setOnlineActions(it) }
        onlineRepo?.get()
    }

    /**
     * The raw response is kept on data.jsonData for the completion broadcast. When called directly
     * with already-parsed data and no response, the existing jsonData is left as it is.
     */
    fun syncData(data: HomeSummaryData, response: String? = null) {
        response?.let {
            data.jsonData = it
        }
        if (syncSQL == null) {
            syncSQL = DrarifenDatabase.getInstance(applicationContext).writableDatabase
        }
        SabianUtilities.WriteLog("The sync data is being synced offline")
        SyncTask(data).sync()
    }

    /**
     * Every synchronized load step locks on the service, so two overlapping SyncTasks cannot run
     * the same step at once. A missing field only logs and leaves the stored value untouched.
     */
    @Synchronized
    internal fun loadSettingsData(data: HomeSummaryData?) {
        val latestVersion: SabianAppVersion? = data?.appVersion
        if (latestVersion != null) {
            DrarifenHelper.storeLatestVersion(latestVersion)
            SabianUtilities.WriteLog("SRVFB : App version has been synced")
        } else {
            SabianUtilities.WriteLog("No latest version found")
        }

        val phoneRegexFormats: Array<String>? = data?.telephoneRegexPatterns
        if (phoneRegexFormats != null) {
            DrarifenHelper.storeValidPhoneRegexPatterns(phoneRegexFormats)
        } else {
            SabianUtilities.WriteLog("No telephone formats found")
        }

        val textOnlyRegexValues: Array<String>? = data?.textOnlyRegexPatterns
        if (textOnlyRegexValues != null) {
            DrarifenHelper.storeTextOnlyRegexPatterns(textOnlyRegexValues)
        } else {
            SabianUtilities.WriteLog("No text only formats found")
        }
    }


    @Synchronized
    internal fun loadModulesData(data: HomeSummaryData?) {
        // When modules are present they are stored as JSON under USER_FEATURES; when absent the
        // option is deleted. Either way UserFeatureHelper is reinitialised afterwards so it
        // reflects the new state.
        if (data?.modules != null) {
            NortatraOptions.addOption(
                "USER_FEATURES",
                SabianUtilities.GetStandardGson().toJson(data?.modules),
                true
            )
            SabianUtilities.WriteLog("Refreshed modules for application from service nigga")
        } else {
            SabianUtilities.WriteLog("No modular data found from service nigga")
            NortatraOptions.deleteOption("USER_FEATURES")
        }
        //Reinitialise
        UserFeatureHelper.init(application as DrarifenApplication, true)
    }

    /**
     * Only onSuccess, onError and onBeforeLoad must be implemented; the per-step callbacks default
     * to doing nothing, and this service never calls onSurveyQuestionsLoad.
     */
    interface OnSyncOnlineListener {
        fun onSuccess(data: HomeSummaryData)
        fun onUserDataLoad(data: HomeSummaryData?) {

        }

        fun onSurveysDataLoad(data: HomeSummaryData?) {

        }

        @Deprecated(
            "This is a long running process and is initialized on a completely different service.This event is never guaranteed of a callback @since 33.1.0"
        )
        fun onSurveyQuestionsLoad(data: HomeSummaryData?) {

        }

        fun onAttendanceDataLoad(data: HomeSummaryData?) {

        }

        /**
         * This service passes -2 for a missing user or a parse failure; request errors pass the
         * handler's status code and its loaded actions.
         */
        fun onError(error: String, errorSubTitle: String, statusCode: Int,
                    onlineActions: ArrayList<ResponseAction>? = null)
        fun onBeforeLoad()
    }

    /**
     * The user ID is converted to Int, using "0" when there is no user; a non-numeric ID throws,
     * which also skips the survey table sync. With a null surveys array the table is cleared, and
     * the listener is notified even after a failure.
     */
    @Synchronized
    internal fun loadSurveys(data: HomeSummaryData?) {
        try {

            val ids: LongArray? = data?.surveysID
            SabianUser.subscribeToAssignedSurveys(applicationContext,
                (currentUser?.userID ?: "0").toInt(), ids)
            SabianUtilities.WriteLog("SRVFB : User has been subscribed to all survey reports for firebase messaging")

            val surveys: Array<SabianSurvey>? = data?.surveys
            if (surveys != null) {
                SabianSurvey.syncSurveys(syncSQL, surveys, true)
            } else {
                SabianSurvey.clearSurveys(syncSQL)
            }
        } catch (e: Exception) {
            SabianUtilities.WriteLog("SRVFB : Could not subscribe user to firebase messaging surveys ${e.message}")
            e.printStackTrace()
        }
        onSyncOnlineListener?.onSurveysDataLoad(data)
    }


    @Synchronized
    internal fun loadAttendance(data: HomeSummaryData?) {
        // A null attendance array is passed straight to the sync helper; the listener is notified
        // whether or not the sync throws.
        try {
            val attendances: Array<SabianAttendance>? = data?.attendances
            SabianAttendance.syncOnlineAttendance(syncSQL, attendances)
            SabianUtilities.WriteLog("SRVFB : User attendance has been synced successfully")
        } catch (e: Exception) {
            SabianUtilities.WriteLog("SRVFB : Could not sync user attendance data ${e.message}")
            e.printStackTrace()
        }
        onSyncOnlineListener?.onAttendanceDataLoad(data)
    }

    //Fire up the DrarifenSurveySync on a different service
    internal fun loadQuestions(data: HomeSummaryData?) {
        if (!DrarifenSurveySync.isSyncing) {
            DrarifenSurveySync.data = data
            DrarifenServices.startService(applicationContext,
                Intent(applicationContext, DrarifenSurveySync::class.java))
        } else {
            SabianUtilities.WriteLog("Survey sync is still in progress")
        }
    }

    /**
     * The users table is cleared before the insert, so it holds at most one row, and a null user
     * leaves it empty and sets currentUser to null. If insertOrThrow fails, the catch skips the
     * update, so currentUser keeps its previous value.
     */
    @Synchronized
    internal fun loadUser(data: HomeSummaryData?) {
        try {
            val user = data?.user
            syncSQL?.delete("Dev2018_Users", null, null)
            if (user != null) {
                user.DBID = syncSQL?.insertOrThrow(
                    "Dev2018_Users",
                    null,
                    user.insertUpdateParams
                )!!
            }
            this.currentUser = user
            this.currentUser?.regionClient = data?.region
            this.currentUser?.setAttendances(data?.attendances)
            DrarifenHelper.setCurrentUser(this.currentUser)

            SabianUtilities.WriteLog("Done loading user details")
        } catch (e: Exception) {
            SabianUtilities.WriteLog("SRVFB : Could not sync user attendance data ${e.message}")
            e.printStackTrace()
        }
        onSyncOnlineListener?.onUserDataLoad(data)
    }

    /**
     * The steps run in a fixed order; loadUser must come before loadSurveys because the survey
     * subscription reads the currentUser that loadUser has just replaced.
     */
    inner class SyncTask(val data: HomeSummaryData) {

        fun sync() {
            SabianUtilities.WriteLog("Starting data sync task")
            val syncJob = GlobalScope.launch(Dispatchers.IO) {

                    loadSettingsData(data)
                    loadModulesData(data)
                    loadAttendance(data)
                    loadUser(data)
                    loadSurveys(data)
                    loadQuestions(data)

                ActionHelpers.init()
                ActionHelpers.getActionDataDownload().trigger(
                    ActionDataDownload.payloadBuilder()
                        .setAction(1)
                        .setContext(applicationContext).setData(data).setDataJson(data.jsonData))
            }
            // join suspends this main-thread coroutine until the IO job ends, so onSuccess and
            // stop run only after every step and the action 1 broadcast.
            GlobalScope.launch(Dispatchers.Main) {
                // wait until the sync job is done
                syncJob.join()
                SabianUtilities.WriteLog("Done with sync async task")
                onSyncOnlineListener?.onSuccess(data)
                stop()
            }
        }
    }

    companion object {
        private const val INTENT_DATA_DOWNLOAD_NOTIFICATION = 20002
        /**
         * JvmStatic lets Java callers read the flag as a static field; it is true from beforeLoad
         * until stop runs.
         */
        @JvmStatic
        var isSyncing = false
    }

    /**
     * The binder returns the outer instance, so a bound client can call setOnSyncOnlineListener
     * and loadData on it directly.
     */
    inner class SyncBinder : Binder() {
        val service: DrarifenDataDownloadService
            get() = this@DrarifenDataDownloadService
    }
}
