/*
 * Fetches a questionnaire's questions from the server and posts a filled-in respondent back,
 * reporting each stage to the repository listener. On load, the JSON body becomes the questions
 * array, which is then saved through OfflineRepository, merged with saved draft responses and
 * handed to successLoad. On submit, question observers can add request params before the post, and
 * a successful post deletes the drafts.
 */
package com.drarifen.universal.dev2018.activities.surveys.repositories

import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.Context

import com.drarifen.universal.dev2018.activities.surveys.observers.QuestionObserversHandler
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OnlineRepository(context: Context, questionnaireID: Long) : Repository(context, questionnaireID) {
    init {
        this.currentUser = getCurrentUser(context)
        this.questionnaireID = questionnaireID
    }

    override fun load() {
        val params = HashMap<String, String>()
        params["QuestionnaireID"] = questionnaireID.toString()
        // load needs a signed-in user: currentUser is force-unwrapped, so a null user throws here
        // before any request is made.
        params["UserID"] = currentUser!!.userID
        // The questionnaire ID goes both into the URL path and the params, e.g. ID 42 gives
        // URL_SURVEYS + "/42" and QuestionnaireID "42".
        val handler = SabianOnlineHandler(context,
                DrarifenConfig.URL_SURVEYS + "/" + questionnaireID,
                object : SabianOnlineHandler.OnRequestListener {

                    override fun onBeforeLoad() {
                        repoListener?.beforeLoad()
                    }

                    override fun onSuccessLoad(response: String) {
                        val details = response.trim()
                        try {
                            val gson = SabianUtilities.GetStandardGson()
                            questions = gson.fromJson(details, Array<DrarifenSurveyQuestion>::class.java)

                            // Gson returns null for an empty body instead of throwing, and that
                            // case is reported here as "No questions found".
                            if (questions == null) {
                                repoListener?.errorLoad("No questions found", SabianException("No questions found", -1))
                                return
                            }

                            // GlobalScope.launch with no dispatcher runs on the default
                            // dispatcher, so successLoad reaches the listener off the thread that
                            // delivered the response; the offline save comes first, then the draft
                            // merge, and the listener sees the questions only after both.
                            GlobalScope.launch {
                                saveQuestionOffline()
                                syncQuestionsWithDrafts(questions!!)
                                repoListener?.successLoad(questions = questions)
                            }


                        } catch (e: JsonSyntaxException) {
                            // Only malformed JSON is caught here; the raw body is logged, and the
                            // listener gets a general try-again message.
                            e.printStackTrace()
                            SabianUtilities.WriteLog("Questions json error " + e.message)
                            SabianUtilities.WriteLog("Invalid questions json data " + details)
                            repoListener?.errorLoad("Error", SabianException("We are having problems loading the questions. Please try again", -1))
                        }

                    }

                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        repoListener?.errorLoad(title, SabianException(errorResponse, statusCode))
                    }
                }
        ).setParams(params)

        handler.get()
    }

    override fun submit(respondent: DrarifenRespondent) {
        // The single respondent is sent as a one-element JSON array under the "report" key, using
        // plain Gson rather than the standard Gson used to read questions.
        val gson = Gson()
        val respondents = arrayOf(respondent)
        val json = gson.toJson(respondents)

        val params = HashMap<String, String>()
        params["report"] = json

        val handler = SabianOnlineHandler(context,
                DrarifenConfig.URL_QUESTIONS_SUBMIT,
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {

                        // Observers run before the request, flagged as an online, pre-submit
                        // preparation and given the current params, so they can react to this
                        // respondent.
                        val handler = QuestionObserversHandler(context)
                        handler.setLocal(false)
                        handler.setBeforeSubmit(true)
                        handler.setPreparingSubmission(true)
                        handler.setSubmissionParams(params)
                        handler.onQuestionsSubmit(respondent)

                        val action = handler.action
                        val payload = action.payload
                        val submissionParams = payload.getSubmissionParams()
                        // Any params the observers put in the payload are merged into the same map
                        // passed to setParams, and only then is the preparing flag cleared.
                        if (submissionParams != null) {
                            params.putAll(submissionParams)
                        }

                        handler.setPreparingSubmission(false, true)
                        repoListener?.beforeLoad()
                    }

                    override fun onSuccessLoad(response: String) {
                        // Drafts are deleted only after the server accepts the post, so a failed
                        // submission keeps them.
                        clearDrafts()
                        repoListener?.successLoad()
                    }

                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        repoListener?.errorLoad(title, SabianException(errorResponse, statusCode))
                    }
                }
        ).setParams(params)

        handler.post()
    }

    /**
     * Hands this repository's current questions to a new OfflineRepository and saves them there;
     * load calls it before the draft merge.
     */
    internal fun saveQuestionOffline() {
        with(OfflineRepository(context, questionnaireID)) {
            questions = this@OnlineRepository.questions
            saveQuestions()
        }
    }

    private fun clearDrafts() {
        with(OfflineRepository(context, questionnaireID)) {
            deleteDrafts()
        }
    }

    /**
     * Copies draft responses onto matching fresh questions, and onto matching sub-questions one
     * level down. Matching uses indexOf, so equals on DrarifenSurveyQuestion decides identity.
     */
    internal fun syncQuestionsWithDrafts(newQuestions: Array<DrarifenSurveyQuestion>) {
        val repo = OfflineRepository(context, questionnaireID)

        var drafts: Array<DrarifenSurveyQuestion>? = null
        try {
            // A failure while reading drafts is logged and ends the merge, leaving every fresh
            // question with the response the server sent.
            drafts = repo.getQuestions(loadFromDrafts = true)
        } catch (e: Exception) {
            SabianUtilities.WriteLog("OnlineRepo : Failed to sync online questions with drafts ${e.message}")
            e.printStackTrace()
            return
        }

        if (drafts != null && drafts.isNotEmpty()) {
            val draftList = drafts.toCollection(arrayListOf())

            for (question in newQuestions) {
                // indexOf gives the first equal draft or -1; e.g. if the third draft equals this
                // question, lookupIndex is 2 and that draft's response replaces the fresh one,
                // while unmatched questions stay as they are.
                val lookupIndex = draftList.indexOf(question)

                if (lookupIndex > -1) {
                    val draftQ = draftList[lookupIndex]

                    question.response = draftQ.response

                    // Sub-questions are merged only when both the fresh and the draft question
                    // have a sub-question array, and deeper levels are not visited.
                    if (question.subQuestions != null && draftQ.subQuestions != null) {
                        val subDraftList = draftQ.subQuestions.toCollection(arrayListOf())

                        for (subQuestion in question.subQuestions) {
                            val subLookupIndex = subDraftList.indexOf(subQuestion)

                            if (subLookupIndex > -1) {
                                subQuestion.response = subDraftList[subLookupIndex].response
                            }
                        }
                    }
                }
            }

            SabianUtilities.WriteLog("OnlineRepo : Successfully synced questions with drafts")
        } else {
            SabianUtilities.WriteLog("OnlineRepo : Failed to sync online questions with drafts 0 drafts found")
        }
    }
}
