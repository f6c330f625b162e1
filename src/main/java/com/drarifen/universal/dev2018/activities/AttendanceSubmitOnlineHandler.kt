/*
 * Handles the server reply to an attendance submission. On success it parses the reply into the
 * handler's attendance, lets the handler update its state, closes the modal and confirms check-in
 * or check-out. It then pings the notification service with the user, company and attendance ids,
 * and the notifier callbacks only write logs. If anything in the success path throws, a retry
 * alert is shown that calls submit again. On error, a forbidden status gets a blocking alert and
 * every other status gets a short message.
 */
package com.drarifen.universal.dev2018.activities

import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.DrarifenConfig

import android.view.View

import com.drarifen.universal.dev2018.controls.SabianToast
import com.drarifen.universal.dev2018.operations.DrarifenNotifierClient
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class AttendanceSubmitOnlineHandler(private val handler: AttendanceActivity.AttendanceHandler)
    : SabianOnlineHandler.OnRequestListener {

    override fun onBeforeLoad() {
    }

    override fun onSuccessLoad(response: String?) {
        // The loading dialog is hidden first in both outcomes, so it is dismissed even when
        // parsing fails.
        SabianUtilities.hideLoadingDialog()
        try {
            // This replaces handler.attendance with the server's copy. It must run before
            // handleAttendanceAfter and the isCheckIn message, which both read the new value.
            handler.attendance = SabianUtilities.GetStandardGson().fromJson(response, SabianAttendance::class.java)
            handler.handleAttendanceAfter()
            handler.attendanceModal?.dismiss()
            // The two parts are joined without a separator, giving for example "Submitted You have
            // been Checked In successfully ".
            SabianUtilities.DisplayMessage(handler.activity, "Submitted "
                    + String.format("You have been %s successfully ", if (handler.attendance.isCheckIn()) "Checked In" else "Checked out"), SabianToast.MessageType.SUCCESS)
            // Notify the notification service of the attendance
            DrarifenNotifierClient(DrarifenConfig.URL_MESSAGES_PING
                    , "Notifications")
                    .addParam("userId", handler.activity.currentUser?.userID)
                    .addParam("companyId", handler.activity.currentUser?.companyID)
                    .addParam("activity", "Attendance")
                    .addParam("attendanceId", handler.attendance.AttendanceID)
                    .setNotifierClientListener(object : DrarifenNotifierClient.NotifierClientListener {
                        override fun onStart() {
                            SabianUtilities.WriteLog("NTS The notification service started")
                        }

                        override fun onProgress(progress: Int) {

                        }

                        override fun onSuccess(response: String) {
                            SabianUtilities.WriteLog("NTS The notification service result $response")
                        }

                        override fun onError(message: String) {
                            SabianUtilities.WriteLog("NTS The notification service error result $message")
                        }
                    })
                    .sendRequest()
        } catch (ex: Exception) {
            // The catch covers the whole success path, including the modal dismissal and the
            // notifier setup. A throw after parsing also lands here, and Retry resubmits.
            SabianUtilities.showAlert(handler.activity, "Error occurred", "Failed to submit attendance. Please try again", "Retry", View.OnClickListener {
                handler.submit()
            }, "Cancel", null)
            SabianUtilities.WriteLog("Could not submit the attendance " + ex.message + " Response " + response)
        }

    }

    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
        SabianUtilities.hideLoadingDialog()
        // A forbidden reply needs an explicit Close tap. Other errors show a passing message with
        // the server's title and text.
        if (statusCode == NortatraSystem.STATUS_CODE_FORBIDDEN)
            SabianUtilities.showAlert(handler.activity, title, errorResponse, "Close", null, null, null)
        else
            SabianUtilities.DisplayMessage(handler.activity, title, errorResponse)
    }
}
