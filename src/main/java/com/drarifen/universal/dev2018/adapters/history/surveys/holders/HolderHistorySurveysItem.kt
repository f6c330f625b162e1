/*
 * Fills one row of a survey history list from a SabianSurvey. bindSurvey writes the respondent
 * heading, report name, question count and creation date and time into the row's text views, then
 * wires the row container's tap to a callback. The callback is stored by
 * setSingleSurveyClickAction and read only when the row is tapped, so it may be set before or
 * after binding.
 */
package com.drarifen.universal.dev2018.adapters.history.surveys.holders

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.concurrent.TimeUnit

import org.joda.time.DateTimeZone

class HolderHistorySurveysItem(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    private var survey : SabianSurvey? = null
    /**
     * Called with the bound survey when the row container is tapped; while it is null, taps do
     * nothing.
     */
    private var singleSurveyClickAction: ((SabianSurvey) -> Unit)? = null

    /**
     * The title falls back to RespondentsID when SabianUtilities.IsStringEmpty reports
     * respondentName as empty, so a blank name with ID 42 shows "Respondent ID : 42".
     */
    fun bindSurvey(survey : SabianSurvey) {

        //-- Extract & Bind Title
        val holderTitle = if (!SabianUtilities.IsStringEmpty(survey.respondentName))
            "Respondent : ${survey.respondentName}" else "Respondent ID : ${survey.RespondentsID}"

        // Kept on the holder, but the click lambda below captures the survey parameter directly
        // rather than reading this field.
        this.survey = survey

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysTitle)
                .text = holderTitle

        //-- Bind Description
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysBody)
                .text = "Report  : ${survey.name}"

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysCount)
                .text = "${survey.responsesCount} questions found"

        //-- Click Action
        itemView.findViewById<RelativeLayout>(R.id.rll_HolderHistorySurveysContainer)
                .setOnClickListener { singleSurveyClickAction?.invoke(survey) }

        //-- Time

        val timeZone = DateTimeZone.getDefault()
        val offset = timeZone.getOffset(survey.createdTime)

        // With a created time, the date and time are shown shifted by the default zone's offset;
        // without one, the raw dateCreated string fills the date view and the time view reads
        // Unknown.
        if (survey.createdTime != null) {

            // Joda DateTimeZone.getOffset returns milliseconds, which are converted to minutes,
            // so a zone at +5:30 (19,800,000 ms) adds 330 minutes.
            val finalDateTimeWithOffset = survey.createdTime!!
                    .plusMinutes(TimeUnit.MILLISECONDS.toMinutes(offset.toLong()).toInt())

            // These are Joda patterns; "h:mm a" is a 12-hour clock with an AM/PM marker, so 15:07
            // renders as 3:07 PM.
            val momentDate = finalDateTimeWithOffset.toString("dd MMM YYYY")
            val momentTime = finalDateTimeWithOffset.toString("h:mm a")

            itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysDate)
                    .text = "Date : $momentDate"

            itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysTime)
                    .text = "Time : $momentTime"

        } else {
            itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysDate)
                    .text = survey.dateCreated

            itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistorySurveysTime)
                    .text = "Unknown"
        }

    }

    fun setSingleSurveyClickAction(singleSurveyClickAction: ((SabianSurvey) -> Unit)?) {
        this.singleSurveyClickAction = singleSurveyClickAction
    }

}
