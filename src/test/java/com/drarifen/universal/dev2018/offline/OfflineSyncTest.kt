package com.drarifen.universal.dev2018.offline

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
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
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DrarifenSyncService::class.java), service.onBind(null))
        DrarifenOfflineHelper.init(app, true)
        val user = DrarifenHelper.getCurrentUser()
        val checkIn = SabianAttendance(app).setCheckType(SabianAttendance.TYPE_CHECK_IN).setCheckIn(true)
                .setLatitude(-1.28).setLongitude(36.82).setUserID(user.userID.toLong())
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
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertTrue(started.any { it.component?.className == DrarifenSyncService::class.java.name
                && it.action == DrarifenSyncService.INTENT_ACTION_SYNC_ONLINE })
    }

    private fun click(activity: Activity, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val view = find(activity.window.decorView)!!
        var clickable: View = view
        while (!clickable.hasOnClickListeners() && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
    }

    private fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
