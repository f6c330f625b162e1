/*
 * Checks three gates in front of home's check-in. For each, the test turns on a user feature or
 * flag, then watches which dialog appears and whether StandIn.server's attendance list grows. The
 * helper home builds home through AttendanceTest, checks the user out if needed, and writes a
 * one-feature list into NortatraOptions. It calls UserFeatureHelper.init only after that write.
 * Counts and dialogs are read fresh after each tap, because attendance records on StandIn.server
 * carry over between tests.
 */
package com.drarifen.universal.dev2018.attendance

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.controls.modal.SabianModal
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The rules the attendance rests on: the photo feature, the mobility feature's one check-in a day, must-check-in. */
@RunWith(RobolectricTestRunner::class)
class AttendanceRulesTest {

    /**
     * The option holds a JSON array with only the given feature, for example
     * ["PHOTO_ATTENDANCE_FEATURE"].
     */
    private fun home(feature: String): HomeActivity {
        val home = AttendanceTest.home()
        AttendanceTest.checkedOut(home)
        NortatraOptions.addOption("USER_FEATURES", "[\"$feature\"]", true)
        UserFeatureHelper.init(home.applicationContext, true)
        return home
    }

    /**
     * The cast to the framework AlertDialog gives access to getButton for the positive button.
     */
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun theAttendancePhotoFeatureChecksInWithThePhotoTheCameraTakes() {
        val home = home("PHOTO_ATTENDANCE_FEATURE")
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        // Taking the count before the tap lets the test show that the first, photo-less tap sends
        // nothing.
        val sent = StandIn.server.attendance().size
        home.findViewById<View>(R.id.btn_HolderHomeUserCheckInButton).performClick()
        val modal = ShadowDialog.getLatestDialog() as SabianModal
        AttendanceTest.find(modal.window!!.decorView, "Check In")!!.performClick()
        assertEquals("Photo required", shadowOf(alert()).title)
        assertEquals(sent, StandIn.server.attendance().size)

        // Accepting the "Photo required" prompt leads to the camera. Idling the main looper lets
        // work queued by the click run before the started intent is read.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertTrue(home.isTakingPicture)

        // The camera app writes its JPEG to EXTRA_OUTPUT and answers OK; the user checks in with it.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A 64 by 48 JPEG is written to the Uri the app put in EXTRA_OUTPUT, which is where the
        // app looks for the photo.
        home.contentResolver.openOutputStream(output)!!.use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null)
        StandIn.waitFor("the photo") { home.lblPicturePath.text.toString() == "Photo ready" }
        AttendanceTest.find(modal.window!!.decorView, "Check In")!!.performClick()
        StandIn.waitFor("the check-in") { !modal.isShowing }
        assertEquals(sent + 1, StandIn.server.attendance().size)
        // The photo is fetched from the PhotoUrl that StandIn.server stored with the new check-in
        // and decoded. A width of 64 shows it is the image written above.
        val photo = URL(StandIn.server.attendance().last()["PhotoUrl"] as String).readBytes()
        assertEquals(64, BitmapFactory.decodeByteArray(photo, 0, photo.size).width)
    }

    @Test
    fun aMobileUserChecksInOnlyOnceADay() {
        val home = AttendanceTest.home()
        AttendanceTest.checkedOut(home)
        // Setting mobility to 2 puts the shared current user under the once-a-day rule. The
        // finally block sets it back to 0 so later tests in the same run do not inherit the flag.
        DrarifenHelper.getCurrentUser()!!.mobility = 2
        try {
            AttendanceTest.attend(home, R.id.btn_HolderHomeUserCheckInButton, "Check In")
            AttendanceTest.attend(home, R.id.btn_HolderHomeUserCheckOutButton, "Check Out")
            // After one check-in and one check-out on the same day, a third tap must show the
            // once-only error alert. The latest dialog must not be the check-in modal.
            home.findViewById<View>(R.id.btn_HolderHomeUserCheckInButton).performClick()
            assertEquals(home.getString(R.string.check_in_once_error_title), shadowOf(alert()).title)
            assertTrue(ShadowDialog.getLatestDialog() !is SabianModal)
        } finally {
            DrarifenHelper.getCurrentUser()!!.mobility = 0
        }
    }

    @Test
    fun mustCheckInOpensHomesCheckInFromTheReportsMenu() {
        val home = home("MUST_CHECK_IN_FEATURE")
        // The Reports label sits in home's horizontal menu. The loop climbs from the label to the
        // nearest ancestor with a click listener, because the label itself may not carry one.
        var reports: View = text(home.findViewById(R.id.rcl_HorizontalLayout), "Reports")!!
        while (!reports.hasOnClickListeners()) reports = reports.parent as View
        reports.performClick()
        // With MUST_CHECK_IN_FEATURE on and the user checked out, reports are blocked by a prompt.
        // Its positive button opens home's check-in modal.
        assertEquals("Check In To Proceed", shadowOf(alert()).title)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val modal = ShadowDialog.getLatestDialog() as SabianModal
        assertTrue(modal.isShowing)
        assertTrue(AttendanceTest.find(modal.window!!.decorView, "Check In") != null)
    }

    /**
     * Depth-first search for the first TextView whose whole text equals t, or null if there is
     * none. Unlike AttendanceTest.find, it matches any TextView, not only buttons.
     */
    private fun text(v: View, t: String): View? {
        if (v is TextView && v.text.toString() == t) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) text(v.getChildAt(i), t)?.let { return it }
        return null
    }
}
