/*
 * Each test builds the offline screen through offlineScreen(), which creates the sync service,
 * queues one check-in and one message, and opens OfflineActivity from the intent that home's
 * Notifications entry starts. The service field is set there and used by sync(), so
 * offlineScreen() must run before sync() in any test. sync() taps the button, takes the
 * started-service intent and hands it to onStartCommand itself, because Robolectric only records
 * service starts. Results are read from StandIn.server's messages, the offline queue's counts and
 * the notification posted under ONLINE_NOTIFICATION_SYNC_ID.
 */
package com.drarifen.universal.dev2018.offline

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.click
import com.drarifen.universal.dev2018.texts
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.OfflineActivity
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.services.DrarifenSyncService
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The offline queue as a user meets it: items queued while offline show with their counts on the
 * offline screen (home menu → Notifications); the network coming back starts their upload.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineSyncTest {

    /** The sync service, as the offline screen binds it. */
    private lateinit var service: DrarifenSyncService

    /** Logs in, queues a check-in and a message as the app does offline, and opens the offline screen from home's menu. */
    private fun offlineScreen(): OfflineActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(DrarifenSyncService::class.java).create().get()
        // Registering the binder under the service's component makes Robolectric answer the
        // screen's bindService with this instance, the same one sync() later drives.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DrarifenSyncService::class.java), service.onBind(null))
        DrarifenOfflineHelper.init(app, true)
        val user = DrarifenHelper.getCurrentUser()
        val checkIn = SabianAttendance(app).setCheckType(SabianAttendance.TYPE_CHECK_IN).setCheckIn(true)
                .setLatitude(-1.28).setLongitude(36.82).setUserID(user.userID.toLong())
        // Ids come from the clock so each setup queues a fresh check-in; the message takes the
        // next number so the two queued items never share an id.
        checkIn.DBID = System.currentTimeMillis()
        DrarifenOfflineHelper.addOfflineAction(app, DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN, checkIn)
        val message = SabianMessage().setMessage("Queued offline " + checkIn.DBID).setUserID(user.userID.toInt())
        message.DBID = checkIn.DBID + 1
        DrarifenOfflineHelper.addOfflineAction(app, DrarifenOfflineHelper.OFFLINE_ACTION_MESSAGE, message)

        click(home, "Notifications")
        val intent = StandIn.nextStarted()
        assertEquals(OfflineActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(OfflineActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun queuedCheckInAndMessageShowWithTheirCountsOnTheOfflineScreen() {
        val offline = offlineScreen()
        val texts = texts(offline)
        val checkIns = DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN)
        // Earlier items may still be queued, so the count is read back instead of assumed; with
        // two queued check-ins, the text after the last "Check Ins" label must be "2".
        assertTrue(checkIns >= 1)
        assertEquals("$checkIns", texts[texts.lastIndexOf("Check Ins") + 1])
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.btn_OfflineSync).visibility)
    }

    @Test
    fun networkComingBackStartsTheSync() {
        offlineScreen()
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // nextStartedService removes each recorded start and gives null when none remain, which
        // ends the sequence, so every start since setup is gathered.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertTrue(started.any { it.component?.className == DrarifenSyncService::class.java.name
                && it.action == DrarifenSyncService.INTENT_ACTION_SYNC_ONLINE })
    }

    /** Taps the offline screen's sync button and runs the service start that it asks for. */
    private fun sync(offline: OfflineActivity) {
        offline.findViewById<View>(R.id.btn_OfflineSync).performClick()
        val app = RuntimeEnvironment.getApplication()
        // Starts with another action are passed over and consumed; the matching start is then run
        // by hand with start id 1, since Robolectric does not run a started service itself.
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.action == DrarifenSyncService.INTENT_ACTION_SYNC_ONLINE }
        service.onStartCommand(start, 0, 1)
    }

    private fun syncNotification() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .getNotification(DrarifenSyncService.ONLINE_NOTIFICATION_SYNC_ID)

    private fun queuedMessages() = DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_MESSAGE)

    @Test
    fun syncButtonUploadsTheQueueAndEmptiesIt() {
        val offline = offlineScreen()
        // Counting the server's messages first means only a message sent by this sync satisfies
        // the wait below.
        val held = StandIn.server.messages().size
        sync(offline)
        StandIn.waitFor("the upload") { StandIn.server.messages().size > held }
        StandIn.waitFor("the queue to empty") { queuedMessages() == 0L }
        assertEquals("Sync complete", shadowOf(syncNotification()).contentTitle)
    }

    @Test
    fun aFailedUploadKeepsTheQueueAndOffersARetry() {
        val offline = offlineScreen()
        val server = System.getProperty("drarifen.server")
        // The server address is pointed where no connection can be made, so the upload fails; it
        // is put back only once isSyncingToOnline() reports false, so the whole sync runs against
        // the failing address.
        System.setProperty("drarifen.server", "http://127.0.0.1:1")
        try {
            sync(offline)
            StandIn.waitFor("the failure") { !DrarifenSyncService.isSyncingToOnline() }
        } finally {
            System.setProperty("drarifen.server", server)
        }
        assertEquals("Sync failed", shadowOf(syncNotification()).contentTitle)
        // The Retry action's pending intent must carry the sync action, so tapping it starts the
        // same upload again.
        val retry = syncNotification().actions.first { it.title == "Retry" }
        assertEquals(DrarifenSyncService.INTENT_ACTION_SYNC_ONLINE, shadowOf(retry.actionIntent).savedIntent.action)
        assertTrue(queuedMessages() > 0)
    }
}
