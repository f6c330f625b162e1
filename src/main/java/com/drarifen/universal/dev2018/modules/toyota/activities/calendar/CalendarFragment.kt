/*
 * A Caldroid fragment whose month grids are built by CalendarAdapter. The adapter receives the
 * fragment's extraData, where FollowUpCalendar stores the per-date schedule counts under
 * DATE_CLIENT_SCHEDULE_PARAM.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities.calendar

import android.content.Context

import com.drarifen.universal.dev2018.modules.toyota.adapter.calendar.CalendarAdapter
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidGridAdapter

class CalendarFragment: CaldroidFragment() {
    companion object {
        const val DATE_CLIENT_SCHEDULE_PARAM = "clientDateSchedule"
    }

    override fun getNewDatesGridAdapter(month: Int, year: Int): CaldroidGridAdapter {
        return CalendarAdapter(activity as Context?, month, year, getCaldroidData(), extraData)
    }
}
