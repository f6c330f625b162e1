/*
 * Switches on the auto check-out feature for the logged-in user, then drives home and
 * DrarifenWorkSchedulerService directly. The stop time is moved by changing the company's work
 * start time and working hours on the current user object. One test shows that a check-in starts
 * the scheduler and that the scheduler, run with zero working hours, queues one offline check-out.
 * The other shows that a check-in is refused when the working hours are zero.
 */
package com.drarifen.universal.dev2018.location

import android.content.Intent
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.attendance.AttendanceTest
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.services.DrarifenWorkSchedulerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The auto check-out feature: a check-in starts the work scheduler, which checks the user out at the stop time. */
@RunWith(RobolectricTestRunner::class)
class AutoCheckOutTest {

    private fun homeWithAutoCheckOut(): HomeActivity {
        val home = AttendanceTest.home()
        AttendanceTest.checkedOut(home)
        // The user's modules, as the log in stores them.
        NortatraOptions.addOption("USER_FEATURES", "[\"AUTO_CHECKOUT_FEATURE\"]", true)
        UserFeatureHelper.init(home.applicationContext, true)
        return home
    }

    @Test
    fun theSchedulerChecksOutAUserPastTheStopTime() {
        val home = homeWithAutoCheckOut()
        val company = DrarifenHelper.getCurrentUser()!!.company
        // A start of 00:00 with 24 working hours keeps the check-in inside working hours at any
        // time of day the test runs.
        company.workStartTime = "00:00"
        company.workingHours = 24
        AttendanceTest.attend(home, R.id.btn_HolderHomeUserCheckInButton, "Check In")
        // Started services are drained one by one until the scheduler's Intent turns up. The
        // sequence ends at the first null, and first then throws if the scheduler was never
        // started.
        val started: Intent = generateSequence { shadowOf(home.application).nextStartedService }
                .first { it.component?.className == DrarifenWorkSchedulerService::class.java.name }

        // Dropping the working hours to 0 puts the stop time in the past before the scheduler
        // runs.
        company.workingHours = 0
        DrarifenOfflineHelper.init(home, true)
        val queued = DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKOUT)
        // The service is built from the Intent that home sent, and the finally block destroys it
        // even if the wait fails.
        val scheduler = Robolectric.buildService(DrarifenWorkSchedulerService::class.java, started).create().startCommand(0, 1)
        try {
            StandIn.waitFor("the auto check-out") {
                // The auto check-out shows up as one more queued OFFLINE_ACTION_CHECKOUT, not as a
                // record on StandIn.server.
                DrarifenOfflineHelper.getOfflineActionCount(DrarifenOfflineHelper.OFFLINE_ACTION_CHECKOUT) == queued + 1
            }
        } finally {
            scheduler.destroy()
        }
    }

    @Test
    fun aCheckInAfterWorkingHoursIsRefused() {
        val home = homeWithAutoCheckOut()
        val company = DrarifenHelper.getCurrentUser()!!.company
        company.workStartTime = "00:00"
        company.workingHours = 0
        val sent = StandIn.server.attendance().size
        home.findViewById<android.view.View>(R.id.btn_HolderHomeUserCheckInButton).performClick()
        val modal = ShadowDialog.getLatestDialog()
        AttendanceTest.find(modal.window!!.decorView, "Check In")!!.performClick()
        // The refusal appears as a new dialog. The check-in modal stays open behind it, and
        // nothing reaches StandIn.server.
        StandIn.waitFor("the refusal") { ShadowDialog.getLatestDialog() !== modal }
        assertTrue(modal.isShowing)
        assertEquals(sent, StandIn.server.attendance().size)
    }
}
