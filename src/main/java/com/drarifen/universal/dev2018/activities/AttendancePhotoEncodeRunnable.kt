/*
 * A Runnable that encodes the handler's attendance bitmap to Base64 and stores the result as the
 * attendance photo.
 */
package com.drarifen.universal.dev2018.activities

import com.drarifen.universal.dev2018.utilities.SabianUtilities

class AttendancePhotoEncodeRunnable(
        private val task: AttendanceActivity.AttendanceHandler.PhotoEncoderTask
) : Runnable {

    override fun run() {
        task.handler.attendance.photo = SabianUtilities.getImageToBase64(task.handler.attendanceImageBitmap, 10)
    }
}
