/*
 * A click listener that starts attendance submission on the handler; its body is the same as the
 * check-in listener.
 */
package com.drarifen.universal.dev2018.activities

import android.view.View

class CheckOutClickListener(
        private val handler: AttendanceActivity.AttendanceHandler
) : View.OnClickListener {

    override fun onClick(v: View?) {
        handler.startSubmitting()
    }
}
