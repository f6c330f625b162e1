/*
 * Collects submission settings through chainable setters and packs them into payloads for the
 * survey submit and survey load actions obtained from ActionHelpers. A caller sets params, the
 * preparing, before-submit and local flags, and the proceed callback, then calls
 * onQuestionsSubmit. Each call copies the current values into a fresh submit payload.
 * onQuestionsLoad ignores those settings and wraps its own arguments, plus a new survey carrying
 * only the questionnaire ID, into a load payload. The settings persist across calls, so a reused
 * handler resends whatever was last set.
 */
package com.drarifen.universal.dev2018.activities.surveys.observers

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionSurveyLoad
import com.drarifen.universal.dev2018.broadcasters.ActionSurveySubmit
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.questions.BaseQuestion
import com.drarifen.universal.dev2018.structures.SabianSurvey

import java.util.ArrayList
import java.util.HashMap

class QuestionObserversHandler constructor(private val context: Context) {
    private var submissionParams: HashMap<String, String>? = null
    private var isPreparingSubmission: Boolean = false
    private var isBeforeSubmit: Boolean = false
    /**
     * Defaults to true, so submissions are marked local unless setLocal(false) is called.
     */
    private var isLocal = true
    /**
     * Passed to the submit payload as is, and stays null unless set.
     */
    private var proceedAction: (() -> Unit)? = null
    var errorMessage: String = ""
    var isSuccess = true

    /**
     * Runs on every construction, before either action getter can be used through this handler.
     */
    init {
        ActionHelpers.init()
    }

    fun setSubmissionParams(submissionParams: HashMap<String, String>): QuestionObserversHandler {
        this.submissionParams = submissionParams
        return this
    }

    fun setPreparingSubmission(preparingSubmission: Boolean): QuestionObserversHandler {
        this.isPreparingSubmission = preparingSubmission
        return this
    }

    fun setPreparingSubmission(preparingSubmission: Boolean, assignToObservable: Boolean): QuestionObserversHandler {
        setPreparingSubmission(preparingSubmission)
        return this
    }

    fun setBeforeSubmit(beforeSubmit: Boolean): QuestionObserversHandler {
        this.isBeforeSubmit = beforeSubmit
        return this
    }

    fun setProceedAction(action: (() -> Unit)?): QuestionObserversHandler {
        this.proceedAction = action
        return this
    }

    fun setLocal(local: Boolean): QuestionObserversHandler {
        this.isLocal = local
        return this
    }

    /**
     * Fetched from ActionHelpers on every read rather than cached in a field.
     */
    val action: ActionSurveySubmit
        get() {
            return ActionHelpers.getActionSurveySubmit()
        }

    /**
     * Synchronized on the handler, so submits from different threads build and trigger their
     * payloads one at a time; canProceed is always sent as true.
     */
    @Synchronized
    fun onQuestionsSubmit(respondent: DrarifenRespondent) {
        action
                .trigger(
                        ActionSurveySubmit.buildPayload()
                                .setContext(context)
                                .setBeforeSubmit(isBeforeSubmit)
                                .setLocal(isLocal)
                                .setPreparingSubmission(isPreparingSubmission)
                                .setSubmissionParams(submissionParams)
                                .setRespondent(respondent)
                                .setProceedAction(proceedAction)
                                .setCanProceed(true))
    }

    /**
     * loadType, intent and the question arrays pass through unchanged; the cast of activity throws
     * ClassCastException if the given DrarifenActivity is not an AppCompatActivity.
     */
    fun onQuestionsLoad(
            activity: DrarifenActivity,
            questions: Array<DrarifenSurveyQuestion>,
            loadType: Int,
            questionnaireID: Long,
            baseQuestions: ArrayList<BaseQuestion>,
            respondentQuestion: DrarifenSurveyQuestion? = null,
            intent: Intent? = null) {
        // Only the ID is set on this survey; its other fields keep SabianSurvey's defaults.
        val survey = SabianSurvey()
        survey.ID = questionnaireID
        ActionHelpers.getActionSurveyLoad()
                .trigger(
                        ActionSurveyLoad.buildPayload()
                                .setContext(context)
                                .setActivity(activity as AppCompatActivity)
                                .setLoadType(loadType)
                                .setStartIntent(intent)
                                .setCanProceed(true)
                                .setLoadedSurveyID(questionnaireID.toInt())
                                .setSurvey(survey)
                                .setLoadedQuestions(questions)
                                .setLoadedRespondentQuestion(respondentQuestion)
                                .setLoadedQuestionViews(baseQuestions)
                )
    }
}
