/*
 * Shows one respondent's answered survey in read-only form by reusing the survey screen of
 * SurveyQuestionsActivity. onCreate turns away logged-out users and intents without extras, then
 * sets the inherited survey, currentUser, questionContainer and scrollView fields before loading.
 * The no-argument loadQuestions fetches the respondent's questions online behind a loading dialog.
 * On success it parses the JSON array and passes it to the overload, which renders it through a
 * QuestionViewHandler in online, view-only mode with media hidden. On failure it offers Retry or
 * Close.
 */
package com.drarifen.universal.dev2018.activities.history

import com.drarifen.universal.dev2018.DrarifenConfig

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.surveys.SurveyQuestionsActivity
import com.drarifen.universal.dev2018.activities.surveys.views.QuestionViewHandler
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.questions.QuestionTypes
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.utilities.DrarifenUtility
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class HistorySingleSurveyActivity : SurveyQuestionsActivity() {
    companion object {
        const val PARAM_SURVEY_ID = "SurveyID"
        const val PARAM_SURVEY_TITLE = "SurveyTitle"
        const val PARAM_RESPONDENT_ID = "RespondentID"
    }

    private var surveyID: Long? = null
    private var surveyTitle: String? = null
    private var respondentID: Long? = null
    private var questionViewHandler: QuestionViewHandler? = null
    private var questions: ArrayList<DrarifenSurveyQuestion>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DrarifenHelper.initPreferences(applicationContext)

        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // initArgs returns false only when the intent has no extras at all, so missing individual
        // keys do not make it fail.
        if (!initArgs()) {
            Toast.makeText(this, "No respondent selected", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        QuestionTypes.init()

        currentUser = DrarifenHelper.getCurrentUser()

        setContentView(R.layout.activity_history_single_activity)

        dev2018Init()
        initElements()
    }

    private fun initArgs(): Boolean {
        val parameters = intent.extras

        if (parameters != null) {
            val value = parameters.getString(PARAM_SURVEY_TITLE)
            if (value != null) {
                surveyTitle = value
            }
            // Bundle.getLong returns 0 when a key is absent, so a missing respondent or survey ID
            // becomes 0 rather than null.
            respondentID = parameters.getLong(PARAM_RESPONDENT_ID)
            surveyID = parameters.getLong(PARAM_SURVEY_ID)

            // The survey object is built from the extras alone, with only its ID and name set.
            survey = SabianSurvey()
            survey!!.ID = if (surveyID != null) surveyID as Long else -1
            survey!!.name = surveyTitle

            return true
        }

        return false
    }

    private fun dev2018Init() {
        DrarifenHelper.initPreferences(applicationContext)
        DrarifenUtility.init(this)
        NortatraOptions.init(applicationContext)

        SabianUtilities.setActivity(this)
    }

    private fun initElements() {
        // The action bar title changes only when a title extra was supplied.
        if (surveyTitle != null) {
            if (supportActionBar != null) {
                supportActionBar?.title = String.format("%s", surveyTitle)
            }
        }

        // These inherited views are assigned before loadQuestions starts the request.
        questionContainer = findViewById(R.id.rcl_Questions)
        scrollView = findViewById(R.id.scr_Questions)
        loadQuestions()
    }

    fun loadQuestions() {
        val params = HashMap<String, String>()
        // The respondent ID is sent both as a request parameter and as a path segment of the URL.
        params.put("RespondentID", respondentID.toString())

        // For respondent 42, the request goes to URL_SINGLE_SURVEY_HISTORY followed by
        // /42?action=respondent, sent as a GET.
        SabianOnlineHandler(this, DrarifenConfig.URL_SINGLE_SURVEY_HISTORY + "/" + respondentID + "?action=respondent", object : SabianOnlineHandler.OnRequestListener {
            override fun onBeforeLoad() {
                SabianUtilities.showLoadingDialog("Loading report", "Please wait")
            }

            override fun onSuccessLoad(response: String?) {
                SabianUtilities.hideLoadingDialog()
                // The response must be a JSON array of questions, and it is parsed with the shared
                // standard Gson instance.
                val questionList = SabianUtilities.GetStandardGson().fromJson(response, Array<DrarifenSurveyQuestion>::class.java)
                loadQuestions(questionList)
            }

            override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                SabianUtilities.hideLoadingDialog()
                // Retry calls the no-argument loadQuestions again, which sends a fresh request,
                // and Close finishes the activity.
                SabianUtilities.showAlert(this@HistorySingleSurveyActivity, title, errorResponse, "Retry", View.OnClickListener {
                    loadQuestions()
                }, "Close", View.OnClickListener {
                    finish()
                })
            }
        })
                .setParams(params)
                .get()
    }

    fun loadQuestions(questionList: Array<DrarifenSurveyQuestion>) {
        // A new handler is created on every successful load and replaces any earlier one.
        questionViewHandler = QuestionViewHandler(this)
        questionViewHandler?.setOffline(false)
        questionViewHandler?.setIsView(true)

        questionViewHandler?.setShowMedia(false)
        questionViewHandler?.load(questionList)

        SabianUtilities.hideLoadingDialog()
    }
}
