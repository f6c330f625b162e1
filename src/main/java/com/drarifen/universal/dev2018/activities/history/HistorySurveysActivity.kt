/*
 * Shows the stored surveys for a date range passed in through intent extras, and opens a survey's
 * detail screen when one is tapped. onCreate turns away users who are not logged in, then reads
 * the date extras, initialises the helpers, builds the error view and finally fills the list. The
 * rows come from the companion's shared surveysList, which must be filled before this activity
 * starts. It is copied into surveyItems once, during setup. An empty list is reported through the
 * error view.
 */
package com.drarifen.universal.dev2018.activities.history

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.history.HistoryAdapter
import com.drarifen.universal.dev2018.controls.SabianErrorView
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.DrarifenUtility
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import org.joda.time.LocalDate

class HistorySurveysActivity : AppCompatActivity() {
    private var currentUser: SabianUser? = null
    private var adapter: HistoryAdapter? = null
    private var parameterFromDate: String? = null
    private var parameterToDate: String? = null
    /**
     * Typed as Any so it can be handed to HistoryAdapter as a generic list; it receives the
     * elements of surveysList in initElements, so items added to surveysList afterwards do not
     * appear.
     */
    private val surveyItems = ArrayList<Any>()
    private var rclSurveys: RecyclerView? = null
    private var errorView: SabianErrorView? = null
    companion object {
        /**
         * Shared by every instance and filled by whoever opens this screen; it is read once in
         * initElements, so it must be set before startActivity.
         */
        var surveysList = ArrayList<SabianSurvey>()
        const val PARAM_FROM_DATE = "FromDate"
        const val PARAM_TO_DATE = "ToDate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DrarifenHelper.initPreferences(applicationContext)
        // Checked before setContentView: on failure the activity finishes and returns, so no
        // layout, extras or list setup run.
        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this,"Please log in to continue",Toast.LENGTH_LONG).show()
            finish()
            return
        }
        currentUser = DrarifenHelper.getCurrentUser()
        setContentView(R.layout.activity_history_surveys)
        initArgs()
        dev2018Init()
        // initErrorView has to run before initElements, because an empty list calls
        // showErrorMessage, and with a null errorView the safe calls there would show nothing.
        initErrorView()
        initElements()
    }

    private fun initArgs() {
        val intentThatStartedThisActivity = intent
        val extras = intentThatStartedThisActivity.extras
        if (extras != null) {
            // Each field is set only when its extra is present; otherwise it stays null.
            extras.getString(PARAM_FROM_DATE)?.also { parameterFromDate = it }
            extras.getString(PARAM_TO_DATE)?.also { parameterToDate = it }
        }
    }

    private fun initErrorView() {
        errorView = SabianErrorView(this).also { sev ->
            sev.showRetryButton = false
            // The surveys container is given to the error view as its parent container.
            sev.parentContainer = findViewById<LinearLayout>(R.id.ll_HistoryActivitySurveysContainer) as ViewGroup
        }
    }

    private fun dev2018Init() {
        DrarifenHelper.initPreferences(applicationContext)
        DrarifenUtility.init(this)
        NortatraOptions.init(applicationContext)
    }

    private fun initElements() {
        supportActionBar?.also {
            it.title = String.format("History : %s", "Reports")
        }
        // Both extras are parsed with Joda's ISO local date format (yyyy-MM-dd) and rendered in
        // the title with the pattern dd MMM YYYY.
        val maxDate = LocalDate.parse(parameterFromDate)
        val minDate = LocalDate.parse(parameterToDate)
        val sctHistorySurveysTitle = findViewById<SabianCondensedText>(R.id.sct_HistorySurveysTitle)
        sctHistorySurveysTitle.text = String.format("From %s to %s",maxDate.toString("dd MMM YYYY"),minDate.toString("dd MMM YYYY"))
        surveyItems.addAll(surveysList)
        adapter = HistoryAdapter(surveyItems)
        // Tapping a survey starts the single-survey screen with its ID, name and RespondentsID
        // under the keys SurveyID, SurveyTitle and RespondentID.
        adapter?.setSingleSurveyClickAction { surveyRecord: SabianSurvey ->
            val singleSurveyIntent = Intent(this,HistorySingleSurveyActivity::class.java)
            singleSurveyIntent.putExtra("SurveyID",surveyRecord.ID)
            singleSurveyIntent.putExtra("SurveyTitle",surveyRecord.name)
            singleSurveyIntent.putExtra("RespondentID",surveyRecord.RespondentsID)
            startActivity(singleSurveyIntent)
        }
        rclSurveys = findViewById<RecyclerView>(R.id.rcl_HistorySurveysList)
        val linearLayoutManager = LinearLayoutManager(this,LinearLayout.VERTICAL,false)
        rclSurveys?.layoutManager = linearLayoutManager
        rclSurveys?.addItemDecoration(DrawerMarginDividerDecorator(this,R.drawable.messages_divider))
        rclSurveys?.adapter = adapter
        SabianUtilities.WriteLog("The total history surveys list is ${surveyItems.size}")
        // Only an empty list shows the message; the adapter and decoration are still attached,
        // just with no rows.
        if (surveyItems.size <= 0) {
            showErrorMessage("0 records found","No records found that match your search criteria")
        }
    }

    private fun showErrorMessage(errorTitle: String, errorText: String) {
        // If the error view throws while showing, the same title and text go to
        // SabianUtilities.DisplayMessage as "title : text" and the failure is logged.
        try {
            errorView?.errorTitle = errorTitle
            errorView?.errorSubTitle = errorText
            errorView?.showError()
        } catch (e: Exception) {
            SabianUtilities.DisplayMessage(this,"$errorTitle : $errorText")
            SabianUtilities.WriteLog("Could not display error as requested ${e.message}")
            e.printStackTrace()
        }
    }

    private fun hideErrorMessage() {
        if (errorView?.isOpen!!) {
            errorView?.hideError()
        }
    }
}
