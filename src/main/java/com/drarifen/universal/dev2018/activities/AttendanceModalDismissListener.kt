/*
 * A click listener whose onClick does nothing when it is invoked.
 */
package com.drarifen.universal.dev2018.activities

import android.view.View

internal object AttendanceModalDismissListener:View.OnClickListener {
    override fun onClick(v: View?) {}

}
