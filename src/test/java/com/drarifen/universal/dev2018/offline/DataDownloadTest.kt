/*
 * Tests home's data download and the alarms set at login. boundDownload creates
 * DrarifenDataDownloadService, starts it, and registers its binder, so HomeActivity's bind reaches
 * this instance. The tests then wait for the service to stop itself, or for tables to fill.
 * Started services are read from the shadow application's queue, which is consumed as it is read.
 */
package com.drarifen.universal.dev2018.offline

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.services.DrarifenDataDownloadService
import com.drarifen.universal.dev2018.services.DrarifenNotificationService
import com.drarifen.universal.dev2018.services.DrarifenSurveySync
import com.drarifen.universal.dev2018.services.reminders.DrarifenReminderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Home's data download from the stand-in (again after a failed one), and the daily alarm waking the background services. */
@RunWith(RobolectricTestRunner::class)
class DataDownloadTest {

    /**
     * Takes intents off the queue until one targets the class and returns it; it returns null if
     * the queue runs out. Every intent taken along the way is dropped.
     */
    private fun started(className: String): Intent? =
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                    .firstOrNull { it.component?.className == className }

    /** The download service as Android runs it for home: started first, then bound. */
    private fun boundDownload(): DrarifenDataDownloadService {
        val app = RuntimeEnvironment.getApplication()
        val download = Robolectric.buildService(DrarifenDataDownloadService::class.java).create().get()
        download.onStartCommand(Intent(app, DrarifenDataDownloadService::class.java), 0, 1)
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, DrarifenDataDownloadService::class.java), download.onBind(null))
        return download
    }

    @Test
    fun homesDataDownloadStoresTheUsersSurveysAndQuestions() {
        val logIn = StandIn.logIn()
        val app = RuntimeEnvironment.getApplication()
        val db = DrarifenDatabase.getInstance(app).writableDatabase
        // Both tables are emptied, so rows found later can only come from this download.
        db.delete("Dev2018_Surveys", null, null)
        db.delete("Dev2018_Questions", null, null)
        val download = boundDownload()

        Robolectric.buildActivity(HomeActivity::class.java, logIn).setup()
        // isStoppedBySelf turns true once the service has called stopSelf, which marks the
        // download as finished.
        StandIn.waitFor("the data download") { shadowOf(download).isStoppedBySelf }
        assertTrue(DatabaseUtils.queryNumEntries(db, "Dev2018_Surveys") > 0)

        // Robolectric records started services but does not run them, so DrarifenSurveySync is
        // built from the captured intent and started by hand.
        val questions = started(DrarifenSurveySync::class.java.name)!!
        Robolectric.buildService(DrarifenSurveySync::class.java, questions).create().startCommand(0, 1)
        StandIn.waitFor("the question download") { DatabaseUtils.queryNumEntries(db, "Dev2018_Questions") > 0 }
    }

    @Test
    fun afterADownloadFailedOnAnUnreachableServerAPullToRefreshDownloadsAgain() {
        val logIn = StandIn.logIn()
        val app = RuntimeEnvironment.getApplication()
        boundDownload()
        val server = System.getProperty("drarifen.server")
        // While home loads, the server property points at an address that nothing answers on,
        // which must produce the connection error toast.
        System.setProperty("drarifen.server", "http://127.0.0.1:1")
        val home = try {
            Robolectric.buildActivity(HomeActivity::class.java, logIn).setup().get().also {
                StandIn.waitFor("the connection error") { ShadowToast.getTextOfLatestToast() == "Connection Error\nCould not connect to server." }
            }
        } finally {
            // The property is restored in finally, so the refresh below and later tests reach the
            // server even if the wait failed.
            System.setProperty("drarifen.server", server)
        }
        val db = DrarifenDatabase.getInstance(app).writableDatabase
        // The surveys table is emptied after the failed attempt, so a count above zero can only
        // come from the refresh.
        db.delete("Dev2018_Surveys", null, null)
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swrl_Home)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        StandIn.waitFor("the surveys downloaded again") { DatabaseUtils.queryNumEntries(db, "Dev2018_Surveys") > 0 }
    }

    @Test
    fun dailyAlarmStartsTheNotificationAndReminderServices() {
        StandIn.logIn()
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // Logging in schedules three alarms.
        assertEquals(3, alarms.size)
        // Drains the queue, so only services started by the alarm are left in it.
        while (shadowOf(app).nextStartedService != null) { }
        alarms[0].operation!!.send()
        // Idling the main looper runs the work posted when the alarm's PendingIntent was sent.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Everything started after the alarm is collected, and both services must be among them,
        // in any order.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(services.contains(DrarifenNotificationService::class.java.name))
        assertTrue(services.contains(DrarifenReminderService::class.java.name))
    }
}
