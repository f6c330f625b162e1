/*
 * Assembles a DrarifenRespondent submission from a survey's answered question views. The
 * constructor captures the survey's ID, name and respondent flag plus the current user. Any
 * setIsOffline and setIsDraft calls must come before reading respondent, since that getter pushes
 * those flags into every question. Reading respondent stamps metadata and splits the questions
 * into plain answers and media. It then builds each one and gathers the responses, media records
 * and questions into the returned object.
 */
package com.drarifen.universal.dev2018.activities.surveys.utilities

import android.content.Context

import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponseMedia
import com.drarifen.universal.dev2018.models.questions.BaseQuestion
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

/**
 * The question list is held by reference, so answers entered on those questions after construction
 * are still seen when respondent is read.
 */
class RespondentBuilder(context: Context, survey: SabianSurvey, questions: ArrayList<BaseQuestion>) {
    private var baseQuestions = ArrayList<BaseQuestion>()
    private var questionnaireID: Long = 0
    private var questionnaireName: String = ""
    /**
     * Set as a side effect of reading respondentName to the question flagged as the respondent;
     * stays null until then or when none matches.
     */
    private var respondentQuestion: DrarifenSurveyQuestion? = null
    private var showRespondent = false
    private var isOffline = false
    private var isDraft = false
    private var context: Context
    private var currentUser: SabianUser?

    init {
        this.context = context
        baseQuestions = questions
        this.showRespondent = showRespondent
        this.questionnaireID = survey.ID
        this.questionnaireName = survey.name
        this.showRespondent = survey.showRespondent
        DrarifenHelper.initPreferences(context)
        // A null user is stored as is, but the respondent getter then throws at its first
        // currentUser!! access.
        this.currentUser = DrarifenHelper.getCurrentUser()
    }

    /**
     * Returns this so calls can be chained, e.g. RespondentBuilder(context, survey,
     * questions).setIsOffline(true).setIsDraft(false).respondent.
     */
    fun setIsOffline(isOffline: Boolean): RespondentBuilder {
        this.isOffline = isOffline
        return this
    }

    fun setIsDraft(isDraft: Boolean): RespondentBuilder {
        this.isDraft = isDraft
        return this
    }

    /**
     * Takes the answer of the first question marked isRespondent. Yields an empty string when the
     * survey hides the respondent, the list is empty, no question is marked, or the answer is
     * null.
     */
    val respondentName: String
        get() {
            var full_name = ""
            if (showRespondent && baseQuestions.size > 0) {
                val rb = baseQuestions.filter { it.question?.isRespondent == true }.firstOrNull()
                rb?.let {
                    this.respondentQuestion = it.question
                    it.answer?.let {
                        full_name = it
                    }
                }
                return full_name
            }
            return full_name
        }

    val respondent: DrarifenRespondent
        /**
         * Synchronized, so concurrent reads do not interleave their writes to the shared question
         * objects and respondentQuestion. Each read builds a fresh respondent with a new DBID and
         * date.
         */
        @Synchronized get() {
            // The list is copied so the later reassignment to the non-media subset leaves
            // baseQuestions intact.
            var collection = ArrayList<BaseQuestion>()
            collection.addAll(baseQuestions)

            val respondent = DrarifenRespondent()

            respondent.RespondentID = ""
            respondent.name = respondentName
            respondent.QuestionnaireID = questionnaireID.toString()
            respondent.QuestionnaireName = questionnaireName
            respondent.date = NortatraSystem.getCurrentDateString()
            respondent.deviceID = SabianUtilities.getImeiCode(context)
            respondent.UserID = currentUser!!.userID
            respondent.setCompanyID(currentUser!!.companyID)
            // This timestamp also links the records: it is copied into every question's DBID
            // below.
            respondent.DBID = SabianUtilities.GetCurrentTimestamp()
            val cd = DrarifenHelper.getCurrentCoordinates()
            // Without stored coordinates both values fall back to 0.0, giving the string "0.0".
            // With coordinates present, a missing key throws.
            val latitude = if (cd !=null) cd.get("latitude")!! else 0.0
            val longitude = if (cd !=null) cd.get("longitude")!! else 0.0

            respondent.latitude = latitude.toString()
            respondent.longitude = longitude.toString()

            val sQuestions = ArrayList<DrarifenSurveyQuestion?>()
            val sResponses = ArrayList<DrarifenSurveyResponse>()
            val responseMedia = ArrayList<DrarifenSurveyResponseMedia>()

            // Flags are applied before the media split so media and plain questions alike receive
            // them.
            collection.forEach {
                it.setLocal(isOffline)
                it.setDraft(isDraft)
                it.setUserID(currentUser!!.userID)
                it.setIsPreview(false)
                it.question?.DBID = respondent.DBID
            }

            val media = collection.filter { it.isMedia } as ArrayList

            collection = collection.filter { !it.isMedia } as ArrayList

            // Each plain question builds its answer, then its response takes device, company and
            // user from the respondent. Questions are appended in list order, ahead of all media
            // questions.
            collection.forEach {
                it.buildSurveyAnswer()
                val response = it.question!!.response
                response.deviceID = SabianUtilities.getImeiCode(context)
                response.companyID = respondent.companyID
                response.UserID = respondent.UserID
                sResponses.add(response)
                sQuestions.add(it.question)
            }

            respondent.surveys = sResponses

            media.forEach {
                it.buildSurveyMedia()
                // Online, the media records built by the question are copied into a new list and
                // tagged with the user and the respondent's coordinates.
                if (!isOffline) {
                    val mm = it.question!!.responseMedia.toCollection(ArrayList<DrarifenSurveyResponseMedia>())
                    mm.forEach {
                        it.UserID = currentUser!!.userID
                        it.longitude = longitude.toString()
                        it.latitude = latitude.toString()
                    }
                    responseMedia.addAll(mm)
                }else{
                    // Offline: only reference the already stored media by their IDs
                    it.question!!.response?.let {
                        // Each stored ID becomes a bare media record with only ID set; e.g. two
                        // entries in mediaIDS add two ID-only records.
                        it.mediaIDS?.forEach {
                            val sm = DrarifenSurveyResponseMedia()

                            sm.ID = it.toLong()
                            responseMedia.add(sm)
                        }
                    }
                }
                // Media questions join sQuestions after all plain ones, in both modes.
                sQuestions.add(it.question)
            }

            respondent.media = responseMedia
            respondent.questions = sQuestions
            return respondent
        }
}
