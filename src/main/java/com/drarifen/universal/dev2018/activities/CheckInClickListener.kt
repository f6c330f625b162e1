/*
 * A click listener that begins attendance submission through the handler, the same way check-out
 * does.
 */
package com.drarifen.universal.dev2018.activities

import android.view.View

class CheckInClickListener(
    private val handler: AttendanceActivity.AttendanceHandler
) : View.OnClickListener {

    override fun onClick(v: View?) {
        handler.startSubmitting()
    }
}
