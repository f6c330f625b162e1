/*
 * Sets up preferences, logs in user 42, readies the offline store and queues one check-in with
 * DBID 7, then checks it through the queue's count, the user's count of today's offline check-ins
 * and the queue's data read back as a SabianAttendance array.
 */
package com.drarifen.universal.dev2018.structures.offline

import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A check-in made offline is queued for the logged-in user and read back, as the sync upload reads
 * it, with today's offline check-ins counting it.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineActionTest {

    @Test
    fun offlineCheckInIsStoredForTheUserAndReadBackForTheUpload() {
        val context = RuntimeEnvironment.getApplication()
        DrarifenHelper.initPreferences(context, true)
        val user = SabianUser(context).setuserID("42")
        DrarifenHelper.loginUser(user)
        DrarifenOfflineHelper.init(context, true)

        val checkIn = SabianAttendance(context).setCheckType(SabianAttendance.TYPE_CHECK_IN)
                .setCheckIn(true).setLatitude(-1.28).setLongitude(36.82).setUserID(42)
        // DBID 7 is a marker that must come back unchanged from the queue.
        checkIn.DBID = 7
        DrarifenOfflineHelper.addOfflineAction(context, DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN, checkIn)

        assertEquals(1L, DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN))
        assertEquals(1L, user.getTodaysOfflineCheckIns(context))

        // The array class tells the helper what type to read the stored items back as.
        val queued = DrarifenOfflineHelper.getOfflineActionData(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN,
                Array<SabianAttendance>::class.java)
        assertEquals(1, queued.size)
        assertEquals(7L, queued[0].DBID)
        assertEquals(42L, queued[0].UserID)
        // A delta of 0.0 demands the exact latitude back.
        assertEquals(-1.28, queued[0].latitude, 0.0)
        assertEquals(true, queued[0].isCheckIn)
    }
}
