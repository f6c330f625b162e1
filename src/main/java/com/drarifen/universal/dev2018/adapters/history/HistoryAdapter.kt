/*
 * Shows a mixed list of attendance records, messages and surveys in one RecyclerView, choosing a
 * row layout and holder for each item by the item's runtime class. getItemViewType maps each
 * element of content to one of three type constants. onCreateViewHolder inflates the matching
 * layout and holder for that constant, and onBindViewHolder casts the holder back and hands it the
 * element at that position. Click callbacks for attendance and survey rows are stored here and
 * passed to a holder each time it is bound, so they should be set before rows are bound.
 */
package com.drarifen.universal.dev2018.adapters.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.history.attendance.holders.HolderHistoryAttendance
import com.drarifen.universal.dev2018.adapters.history.surveys.holders.HolderHistorySurveysItem
import com.drarifen.universal.dev2018.adapters.messages.holders.HolderMessage
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianMessage
import com.drarifen.universal.dev2018.structures.SabianSurvey

/**
 * The list can hold elements of any class, but only SabianAttendance, SabianMessage and
 * SabianSurvey get a row. Any other element makes getItemViewType fall back to the base value,
 * which onCreateViewHolder does not handle, and the forced non-null return then throws.
 */
class HistoryAdapter(private var content: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onAttendanceClickAction: ((SabianAttendance) -> Unit)? = null
    private var onAttendanceImageClickAction: ((SabianAttendance) -> Unit)? = null
    private var singleSurveyClickAction: ((SabianSurvey) -> Unit)? = null

    /**
     * Returns the adapter so setters can be chained, for example
     * adapter.setOnAttendanceClickAction(a).setOnAttendanceImageClickAction(b).
     */
    fun setOnAttendanceClickAction(onAttendanceClickAction: ((SabianAttendance) -> Unit)?): HistoryAdapter {
        this.onAttendanceClickAction = onAttendanceClickAction
        return this
    }

    fun setOnAttendanceImageClickAction(onAttendanceImageClickAction: ((SabianAttendance) -> Unit)?): HistoryAdapter {
        this.onAttendanceImageClickAction = onAttendanceImageClickAction
        return this
    }

    /**
     * Unlike the two attendance setters, this returns nothing, so no further call can be chained
     * after it.
     */
    fun setSingleSurveyClickAction(singleSurveyClickAction: ((SabianSurvey) -> Unit)?) {
        this.singleSurveyClickAction = singleSurveyClickAction
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        var holder: RecyclerView.ViewHolder? = null
        var itemView: View? = null

        when (viewType) {
            ITEM_HISTORY_ATTENDANCE -> {
                itemView = LayoutInflater.from(context).inflate(R.layout.holder_history_attendance_item, parent, false)
                holder = HolderHistoryAttendance(itemView)
            }
            ITEM_HISTORY_MESSAGES -> {
                itemView = LayoutInflater.from(context).inflate(R.layout.holder_message_item, parent, false)
                holder = HolderMessage(itemView, context)
            }
            ITEM_HISTORY_REPORTS -> {
                itemView = LayoutInflater.from(context).inflate(R.layout.holder_history_surveys_item, parent, false)
                holder = HolderHistorySurveysItem(itemView)
            }
        }

        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Switches on the type already stored in the holder, which RecyclerView sets from
        // getItemViewType, so each cast matches the class that onCreateViewHolder built for that
        // type.
        when (holder.itemViewType) {
            ITEM_HISTORY_ATTENDANCE -> bindAttendance(holder as HolderHistoryAttendance, position)
            ITEM_HISTORY_MESSAGES -> bindMessage(holder as HolderMessage, position)
            ITEM_HISTORY_REPORTS -> bindSurvey(holder as HolderHistorySurveysItem, position)
        }
    }

    private fun bindAttendance(holder: HolderHistoryAttendance, position: Int) {
        val attendance = content[position] as SabianAttendance
        holder.bind(attendance, onAttendanceClickAction, onAttendanceImageClickAction)
    }

    private fun bindMessage(holder: HolderMessage, position: Int) {
        holder.bindMessage(content[position] as SabianMessage)
    }

    private fun bindSurvey(holder: HolderHistorySurveysItem, position: Int) {
        val survey = content[position] as SabianSurvey
        // The callback is handed over on every bind, so a recycled holder picks up whatever action
        // is current at that moment.
        holder.setSingleSurveyClickAction(singleSurveyClickAction)
        holder.bindSurvey(survey)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    /**
     * The checks run in order and the first match wins; for example, a SabianMessage at any
     * position yields 102.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            content[position] is SabianAttendance -> ITEM_HISTORY_ATTENDANCE
            content[position] is SabianMessage -> ITEM_HISTORY_MESSAGES
            content[position] is SabianSurvey -> ITEM_HISTORY_REPORTS
            else -> super.getItemViewType(position)
        }
    }

    /**
     * The three values only need to differ from one another and from the base adapter's default
     * type 0.
     */
    companion object {
        const val ITEM_HISTORY_ATTENDANCE: Int = 101
        const val ITEM_HISTORY_MESSAGES: Int = 102
        const val ITEM_HISTORY_REPORTS: Int = 103
    }

}
