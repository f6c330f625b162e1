/*
 * Wraps a Caldroid calendar placed into a given container. It marks every date key in the schedule
 * map that parses, and limits the range to the earliest and latest of them. The constructor
 * collects the dates. load builds the fragment, either restored from a saved bundle or opened on
 * the current month, and swaps it into the container. refresh writes the state under the same key
 * that load reads, and taps are passed to the listener set with setOnDateListener.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities.calendar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener

import java.util.Calendar
import java.util.Date

import org.joda.time.LocalDate

class FollowUpCalendar(private val activity: DrarifenActivity,
                       private val container: ViewGroup,
                       private val followUpSchedules: LinkedHashMap<String, Int>) {
    private var calendar: CaldroidFragment? = null
    private var onDateListener: OnDateListener? = null
    private val selectedDates = arrayListOf<LocalDate>()

    init {
        // LocalDate.parse reads ISO dates. Keys that fail to parse are left out, and duplicates
        // are added once.
        followUpSchedules.keys.forEach {
            try{
                val date = LocalDate.parse(it)
                if(!selectedDates.contains(date))
                    selectedDates.add(date)
            } catch (e: Exception){
                // keys that are not dates are skipped
            }
        }
    }

    private fun initCalendar(state: Bundle?){
        calendar = CalendarFragment()
        if (state != null) {
            // Restore Calendar previous state
            calendar?.restoreStatesFromKey(state, "CALDROID_SAVED_STATE")
        } else {
            val args = Bundle()
            val cal = Calendar.getInstance()
            // Calendar.MONTH counts from 0, so January gives 1 here.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH)+1)
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR))
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY)
            args.putBoolean(CaldroidFragment.SHOW_NAVIGATION_ARROWS, false)

            calendar?.arguments = args
        }

        calendar?.let {
            val extraData = it.extraData
            extraData[CalendarFragment.DATE_CLIENT_SCHEDULE_PARAM] = followUpSchedules
            it.extraData = extraData
            // With a single date, both bounds are that same date.
            if(selectedDates.isNotEmpty()) {
                val dates = selectedDates.map { it.toDate() }
                val maxDate = dates.max()!!
                val minDate = dates.min()!!

                dates.forEach { date -> calendar?.setSelectedDate(date) }

                it.setMinDate(minDate)
                it.setMaxDate(maxDate)
            }
            it.caldroidListener = object : CaldroidListener() {
                override fun onSelectDate(date: Date?, view: View?) {
                    // Nothing happens when no listener is set. The listener is read at tap time,
                    // so setting it after load still works.
                    onDateListener?.let {
                        it.onSelected(date!!)
                    }
                }
            }

            activity.supportFragmentManager.beginTransaction().also { transaction ->
                transaction.replace(container.id, it)
                transaction.commit()
            }
        }
    }

    fun refresh(state: Bundle) {
        // Save current states of the Caldroid here
        calendar?.saveStatesToKey(state, "CALDROID_SAVED_STATE")
    }

    fun load(state: Bundle? = null){
        initCalendar(state)
    }

    fun setOnDateListener(onDateListener: OnDateListener){
        this.onDateListener = onDateListener
    }

    interface OnDateListener{
        fun onSelected(date: Date)
    }
}
