/*
 * Shows one client's due-date record as a dialog listing each survey that requires follow-ups,
 * marked DONE or PENDING. onCreate sets up the follow-up layout, titles it with the respondent
 * name and wires the cancel button to dismiss. It then fills a vertical RecyclerView through
 * ToyotaListAdapter with the rows built by getProgressItems.
 */
package com.drarifen.universal.dev2018.modules.toyota.modals

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.toyota.Toyota
import com.drarifen.universal.dev2018.modules.toyota.adapter.ToyotaListAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.progress.ProgressItem
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.gc.materialdesign.views.ButtonFlat

/**
 * Shows a client's follow-up progress: one row per follow-up survey, marked done when the client
 * has had it.
 */
class ModalProgressItems(context: Context, private val dueDate: SabianQuestionDueDate) : Dialog(context, R.style.SabianMaterialDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature must be removed before any content is added, so this line has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toyota_modal_activity_follow_up)

        // The follow-up layout carries a search button that has no use in this dialog, so it is
        // hidden.
        findViewById<ImageView>(R.id.img_ToyotaFollowUpSearchButton).visibility = View.GONE
        // A null respondent name leaves the title as just "Progress : ".
        findViewById<SabianCondensedText>(R.id.sct_ModalReportTitle).text = "Progress : ${dueDate.respondentName ?: ""}"
        findViewById<ButtonFlat>(R.id.btn_ModalReportCancel).setOnClickListener { dismiss() }

        val adapter = ToyotaListAdapter()
        findViewById<RecyclerView>(R.id.rcl_ToyotaFollowUp).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            this.adapter = adapter
        }
        adapter.submitList(getProgressItems())
    }

    private fun getProgressItems(): List<Any> {
        // A null list of done surveys becomes empty, so every row shows PENDING. Example: done IDs
        // [3] and surveys 3 and 5 give rows 3 DONE and 5 PENDING, in the order the surveys are
        // returned.
        val doneIDs = dueDate.doneFollowUpSurveys?.map { it.ID } ?: listOf()
        return Toyota.Surveys.getSurveysThatRequireFollowUps(context).map { survey ->
            ProgressItem(survey.name, if (doneIDs.contains(survey.ID)) ProgressItem.ProgressType.DONE else ProgressItem.ProgressType.PENDING)
        }
    }
}
