/*
 * A click listener that starts the activity's location updates before it begins attendance
 * submission through the handler.
 */
package com.drarifen.universal.dev2018.activities

import android.view.View

class StartSubmittingClickListener(
        private val handler: AttendanceActivity.AttendanceHandler
) : View.OnClickListener {

    override fun onClick(v: View?) {
        handler.activity.startLocationUpdater()
        handler.startSubmitting()
    }
}
