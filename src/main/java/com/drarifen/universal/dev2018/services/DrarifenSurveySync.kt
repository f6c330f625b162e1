/*
 * Runs a one-shot foreground sync of survey questions. onStartCommand shows the notification,
 * opens the writable database and hands the static data to QuestionsSyncHandler. The listener
 * callbacks set and clear the static isSyncing flag, and both the downloaded path and the failed
 * path stop the service. onDestroy then cancels the handler. Callers must set data before starting
 * the service, otherwise it logs and stops at once.
 */
package com.drarifen.universal.dev2018.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.IBinder

import com.drarifen.universal.dev2018.helpers.QuestionsSyncHandler
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.structures.HomeSummaryData
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class DrarifenSurveySync : DrarifenService() {


    private var syncHandler: QuestionsSyncHandler? = null
    private var syncSQL: SQLiteDatabase? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        this.start()

        this.startSyncing()

        return Service.START_STICKY
    }

    private fun startSyncing() {

        NortatraSystem.init(applicationContext)
        this.syncSQL = NortatraSystem.getSdb().writableDatabase

        // Without data there is nothing to sync, so the flag is cleared and the service stops
        // right away.
        if (data == null)
        {
            SabianUtilities.WriteLog("ASS : Could not sync surveys since data is null")
            this.after()
            return
        }

        // isSyncing becomes true only when the handler calls onBefore, not when the service
        // starts.
        this.syncHandler = QuestionsSyncHandler(applicationContext, data!!, syncSQL).setOnSyncListener(object : QuestionsSyncHandler.OnSyncListener {
            override fun onBefore() {
                SabianUtilities.WriteLog("ASS : Starting to sync questions")
                before()


            }

            @SuppressLint("CheckResult")
            override fun onDownloaded(question: Array<DrarifenSurveyQuestion>) {
                SabianUtilities.WriteLog("ASS : All questions have been downloaded")


                after()
            }

            override fun onFailed(throwable: Throwable) {
                SabianUtilities.WriteLog("ASS : Failed to sync data ${throwable.message}")
                after()
            }
        })

        this.syncHandler?.sync(true)
    }

    private fun start()
    {
        this.startNotification(INTENT_DRARIFEN_SURVEY_SYNC, "Surveys Sync", "Syncing of surveys is in progress. Please wait")
    }


    private fun stop()
    {
        stopNotification()
        stopSelf()
    }

    private fun before()
    {
        isSyncing = true
    }

    private fun after()
    {
        isSyncing = false
        stop()
    }


    /**
     * Static state shared with callers: data is the input read on the next start, and isSyncing
     * lets other code see whether a sync is running.
     */
    companion object {
        const val INTENT_DRARIFEN_SURVEY_SYNC = 3092890
        @JvmStatic
        var data: HomeSummaryData? = null
        @JvmStatic
        var isSyncing = false
    }

    /**
     * Cancelling here also covers the service being destroyed while a sync is still in progress.
     */
    override fun onDestroy() {
        isSyncing = false


        this.syncHandler?.cancel()

        super.onDestroy()
    }

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }
}
