/*
 * Shows a month calendar of follow-up due dates for the current user. Tapping a marked day opens a
 * list of the clients due that day. onCreate loads the due dates keyed by date string and builds a
 * count per date. It passes those counts to FollowUpCalendar. The date listener then looks up the
 * tapped day using the same key format. The calendar's state is saved into the instance bundle and
 * given back to load when the activity is recreated.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities

import android.os.Bundle
import android.widget.RelativeLayout

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.drarifen.universal.dev2018.modules.toyota.activities.calendar.FollowUpCalendar
import com.drarifen.universal.dev2018.modules.toyota.modals.ModalFollowUp
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate

import java.util.Date

import org.joda.time.LocalDate

class FollowUpCalendarActivity: DrarifenActivity() {
    private var calendar: FollowUpCalendar?= null
    /**
     * Keys are date strings, and they must match the "YYYY-MM-dd" pattern used in onSelected for a
     * tap to find its clients.
     */
    private var followUpClients: LinkedHashMap<String, ArrayList<SabianQuestionDueDate>> = linkedMapOf()
    private var followUpSchedules: LinkedHashMap<String, Int> = linkedMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toyota_activity_followup_calendar)
        initClients()
        initCalendar(savedInstanceState)
    }

    private fun initClients(){
        followUpClients = SabianQuestionDueDate.getDueDates(this, currentUser)
        // Each key gets the size of its question list, so a date with three entries shows a count
        // of 3.
        followUpClients.forEach { date, questions ->
            if(followUpSchedules[date] == null)
                followUpSchedules[date] = questions.size
            else
                followUpSchedules[date] = followUpSchedules[date]!!+1
        }
    }

    private fun initCalendar(state: Bundle?){
        calendar = FollowUpCalendar(this, findViewById<RelativeLayout>(R.id.rll_MainContainer), followUpSchedules)
        calendar?.setOnDateListener(object : FollowUpCalendar.OnDateListener {
            override fun onSelected(date: Date) {
                val aDate = LocalDate.fromDateFields(date)
                // This uses the same pattern as the keys; a day with no key or an empty list opens
                // nothing.
                val clients = followUpClients[aDate.toString("YYYY-MM-dd")]
                if (clients != null && clients.isNotEmpty()) {
                    ModalFollowUp(this@FollowUpCalendarActivity, clients)
                        .setActivity(this@FollowUpCalendarActivity)
                        .setTitle("Clients Due On ${aDate.toString("dd MMMM YYYY")}")
                        .setClientContactAvailable(true)
                        .setOnClickItem { }
                        .show()
                }
            }
        })
        calendar?.load(state)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        calendar?.refresh(outState)
    }
}
