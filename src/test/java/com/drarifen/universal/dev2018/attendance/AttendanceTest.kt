/*
 * Exercises home's check-in and check-out through the modal each button opens. The companion
 * object holds the steps that other attendance and location tests reuse. A test logs in with
 * home(), which also feeds a location fix, and calls checkedOut so the user starts checked out. It
 * then calls attend for each action and reads the counts in home's history item, the records on
 * StandIn.server, or the offline queue. Every assertion compares with a value taken at the start,
 * because attendance records outlive a single test.
 */
package com.drarifen.universal.dev2018.attendance

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.adapters.home.models.HomeHistoryItem
import com.drarifen.universal.dev2018.controls.modal.SabianModal
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Check in and check out from home's user card, online against the stand-in and offline. */
@RunWith(RobolectricTestRunner::class)
class AttendanceTest {

    @Test
    fun checksInThenOutOnlineAndHomeCountsThem() {
        val home = home()
        checkedOut(home)
        val sent = StandIn.server.attendance().size
        // Index 0 is read as the check-in count and index 1 as the check-out count of home's
        // history item.
        val ins = count(home, 0)
        val outs = count(home, 1)

        attend(home, R.id.btn_HolderHomeUserCheckInButton, "Check In")
        assertEquals(ins + 1, count(home, 0))
        attend(home, R.id.btn_HolderHomeUserCheckOutButton, "Check Out")
        assertEquals(outs + 1, count(home, 1))
        assertEquals(sent + 2, StandIn.server.attendance().size)

        // a new run reads the user back from the database, counts included
        DrarifenHelper.setCurrentUser(null)
        // With the current user cleared, the fresh home must load the user again, and its two
        // counts must equal those reached above.
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(listOf(ins + 1, outs + 1), listOf(count(again, 0), count(again, 1)))
    }

    @Test
    fun checkInWithNoNetworkIsQueuedOffline() {
        val home = home()
        checkedOut(home)
        // Clearing the active network makes the connectivity manager report no connection.
        // DrarifenOfflineHelper is re-initialised after that, before the queued check-ins are
        // counted.
        shadowOf(home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        DrarifenOfflineHelper.init(home, true)
        val queued = DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN)
        val sent = StandIn.server.attendance().size

        attend(home, R.id.btn_HolderHomeUserCheckInButton, "Check In")
        // The check-in must add one OFFLINE_ACTION_CHECKIN to the queue and leave StandIn.server's
        // list the same size.
        assertEquals(queued + 1, DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN))
        assertEquals(sent, StandIn.server.attendance().size)
    }

    companion object {
        /** Home after log in, with a location fix from the device. */
        fun home(user: String = "agent", password: String = "secret"): HomeActivity {
            val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn(user, password)).setup().get()
            // The fix is fed right after setup, so home has coordinates before any check-in is
            // attempted.
            fix(home, -1.2676, 36.8108)
            return home
        }

        /**
         * Builds a GPS Location stamped with the current time and injects it through the shadow
         * LocationManager. It then idles the main looper so listeners running on that looper
         * receive the fix before the caller goes on.
         */
        fun fix(context: Context, latitude: Double, longitude: Double) {
            val location = Location(LocationManager.GPS_PROVIDER)
            location.latitude = latitude
            location.longitude = longitude
            location.time = System.currentTimeMillis()
            shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }

        /** Taps home's check-in or check-out button and the modal's submit, and waits for the modal to close. */
        fun attend(home: HomeActivity, button: Int, submit: String): SabianModal {
            home.findViewById<View>(button).performClick()
            // The modal is taken as the latest dialog, so the cast fails if the click opened some
            // other dialog, such as an alert.
            val modal = ShadowDialog.getLatestDialog() as SabianModal
            find(modal.window!!.decorView, submit)!!.performClick()
            // Waiting on isShowing ties completion to the app closing the modal after it has
            // handled the action.
            StandIn.waitFor("the attendance") { !modal.isShowing }
            return modal
        }

        /** Checks the user out first when the stand-in holds them checked in (its state outlives a test). */
        fun checkedOut(home: HomeActivity) {
            // Takes the last record for UserID 1 and reads Type 1 as checked in, in which case the
            // user is checked out. If there is no record for the user, or the last one has another
            // Type, nothing is done.
            val last = StandIn.server.attendance().lastOrNull { (it["UserID"] as Number).toLong() == 1L }
            if (last != null && (last["Type"] as Number).toLong() == 1L)
                attend(home, R.id.btn_HolderHomeUserCheckOutButton, "Check Out")
        }

        /**
         * Depth-first search for the first Button whose text equals text exactly. Returns null if
         * there is none.
         */
        fun find(v: View, text: String): Button? {
            if (v is Button && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
            return null
        }

        /**
         * Parses the title of history entry i in home's second content item. toInt throws
         * NumberFormatException if the title is not a plain integer.
         */
        fun count(home: HomeActivity, i: Int) = (home.content[1] as HomeHistoryItem).historyItems[i].title.toInt()
    }
}
