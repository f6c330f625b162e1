/*
 * A click listener that starts attendance submission through the photo encoder task's handler.
 */
package com.drarifen.universal.dev2018.activities

import android.view.View

class AttendancePhotoSubmitClickListener(
        private val task: AttendanceActivity.AttendanceHandler.PhotoEncoderTask
) : View.OnClickListener {

    override fun onClick(v: View?) {
        task.handler.startSubmitting()
    }
}
