/*
 * Turns the last due-date question in a submitted survey into a client record and saves it, queues
 * it offline, or attaches it to the outgoing submission. `update` receives each submission
 * broadcast and stores its payload in fields. It builds a `SabianQuestionDueDate` from several
 * answers, and for follow-up surveys it merges in the client held by `FollowUpSessionHelper`. The
 * payload's `isBeforeSubmit` and `isPreparingSubmission` flags then decide the outcome: reject a
 * duplicate, pause for an assignment choice, fill `submissionParams`, or persist the record and
 * reset the session. The assignment modal's callbacks act on the same client objects after
 * `update` has returned.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import android.content.Context
import android.view.View

import com.drarifen.universal.dev2018.broadcasters.ActionSurveySubmit
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.helpers.DrarifenUsersHelper
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.modals.SabianListModal
import com.drarifen.universal.dev2018.modules.toyota.Toyota
import com.drarifen.universal.dev2018.modules.toyota.helpers.FollowUpSessionHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.QuestionAnswer
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionReminder
import com.drarifen.universal.dev2018.modules.toyota.structures.models.QuestionFollowUp
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.drarifen.universal.dev2018.utilities.SabianUtilities.IsStringEmpty
import com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog
import com.drarifen.universal.dev2018.utilities.SabianUtilities.showAlert

import java.util.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DueDateQuestionObserver : SabianObserver() {
    /**
     * These four fields are overwritten at the start of every `update` call. `showAssignmentModal`
     * and its callbacks read `context` and `payload` with `!!`, so they depend on `update` having
     * set them first.
     */
    private var context: Context? = null
    private var payload: ActionSurveySubmit.Payload? = null
    private var respondent: DrarifenRespondent? = null
    private var observer: ActionSurveySubmit? = null

    override fun getID(): String {
        return "TY_DUE_DATE_OBSERVER"
    }

    /**
     * The casts throw if the broadcaster is not an `ActionSurveySubmit` or the argument is not its
     * `Payload`. The fields are set before the `isCanProceed` check, even when the call then
     * exits.
     */
    override fun update(o: Observable?, arg: Any?) {
        observer = o as ActionSurveySubmit

        payload = arg as ActionSurveySubmit.Payload
        respondent = payload!!.respondent
        context = payload!!.context

        val currentUser = DrarifenHelper.getCurrentUser()

        if (!payload!!.isCanProceed) {
            return
        }

        FollowUpSessionHelper.init(context!!)

        val actualPreparingSubmission = payload!!.isPreparingSubmission
        // `justAfterSubmission` is true whenever `isBeforeSubmit` is false, whatever the preparing
        // flag says. With isBeforeSubmit=true and isPreparingSubmission=true, the survey is only
        // marked done and the params are filled. With isBeforeSubmit=false, the record is
        // persisted.
        val justAfterSubmission = payload!!.isBeforeSubmit.not()

        val isBeforeSubmit = payload!!.isBeforeSubmit
        val isPreparingSubmission = payload!!.isPreparingSubmission
        val isLocal = payload!!.isLocal

        // Check if its even available
        val respondent = respondent ?: return
        val questions = respondent.questions ?: return
        // Exits early when no question is flagged as a due date.
        val hasDueDateQuestion = questions.any { question -> question.isDueDate }

        if (!hasDueDateQuestion) {
            return
        }

        val dueDateQuestions = questions.filter { question -> question.isDueDate }
        // If several due-date questions exist, only the last one in list order is used.
        val dueDateQuestion = dueDateQuestions.lastOrNull() ?: return

        // get basic details from questions
        val questionTelephone = Toyota.Surveys.getTelephoneFromQuestions(context!!, questions)
        val questionLocation = Toyota.Surveys.getLocationFromQuestions(context!!, questions)
        val questionStatus = Toyota.Surveys.getStatusFromQuestions(context!!, questions)
        // Flattens every question's title and answer so they can be stored as JSON in `extras`.
        val clientQuestionAnswers: ArrayList<QuestionAnswer> = getQuestionAnswerList(questions)

        // get the surveys detail
        val surveyID = respondent.QuestionnaireID.toLongOrNull() ?: -1

        val survey: SabianSurvey = SabianSurvey()
                .setID(surveyID)
                .setName(respondent.QuestionnaireName)

        // Check if its a follow up survey
        val isAFollowUpSurvey = Toyota.Surveys.isAFollowUpSurvey(context!!, survey)
        val isAnAssignmentSurvey = Toyota.Surveys.isAnAssignmentSurvey(context!!, survey)
        val isARegistrationSurvey = Toyota.Surveys.isARegistrationSurvey(context!!, survey)
        val hasToBeRegisteredAsAClient: Boolean = isAnAssignmentSurvey || isARegistrationSurvey
        val isAPhysicalFollowUpSurvey: Boolean = isAFollowUpSurvey && Toyota.Surveys.isAPhysicalFollowUpSurvey(context!!, survey)
        // Remarks are read only for physical follow-up surveys. Otherwise the feedback is an empty
        // string.
        val feedback = if (isAPhysicalFollowUpSurvey) Toyota.Surveys.getRemarksFromQuestions(context!!, questions) else ""

        var currentClient: SabianQuestionDueDate? = null
        val surveyDueDateClient = SabianQuestionDueDate(context)
        var followUp: QuestionFollowUp? = null

        /**
         * Create as a client
         */
        surveyDueDateClient.userID = DrarifenHelper.getCurrentUser()?.userID?.toLongOrNull() ?: 0
        surveyDueDateClient.durationDays = dueDateQuestion.daysBeforeReminder
        surveyDueDateClient.questionID = dueDateQuestion.QuestionID
        surveyDueDateClient.surveyID = surveyID
        surveyDueDateClient.questionTitle = dueDateQuestion.title
        // The reminder date is the raw answer text of the due-date question, or null if that
        // question was not answered.
        surveyDueDateClient.reminderDate = dueDateQuestion.response?.answer
        surveyDueDateClient.respondentName = respondent.name ?: "Unknown"
        surveyDueDateClient.telephone = questionTelephone
        surveyDueDateClient.location = questionLocation
        surveyDueDateClient.status = questionStatus
        surveyDueDateClient.extras = SabianUtilities.GetStandardGson().toJson(clientQuestionAnswers)
        surveyDueDateClient.respondentID = respondent.DBID

        // A follow-up survey reuses the session client's DBID, done-survey list and telephone
        // (kept as `previousTelephone`). Blank status, telephone or location answers fall back to
        // the session values. For example, an empty telephone answer keeps the telephone already
        // stored for that client.
        if (isAFollowUpSurvey) {
            currentClient = FollowUpSessionHelper.getCurrentClient()
            if (currentClient != null) {
                surveyDueDateClient.doneSurveyIDs = currentClient.doneSurveyIDs
                surveyDueDateClient.previousTelephone = currentClient.telephone
                surveyDueDateClient.DBID = currentClient.DBID

                if (IsStringEmpty(surveyDueDateClient.status)) {
                    surveyDueDateClient.status = currentClient.status
                }
                if (IsStringEmpty(surveyDueDateClient.telephone)) {
                    surveyDueDateClient.telephone = currentClient.telephone
                }
                if (IsStringEmpty(surveyDueDateClient.location)) {
                    surveyDueDateClient.location = currentClient.location
                }
            }
        } else if (hasToBeRegisteredAsAClient) {
            // Assignment and registration surveys start a new session client. None of its fields
            // are copied here; only its `assignedUserID` is read later.
            currentClient = FollowUpSessionHelper.newClient()
        }

        surveyDueDateClient.respondentID = respondent.DBID

        if (actualPreparingSubmission || justAfterSubmission) {
            // The survey is marked done both in the preparing pass and in the post-submit pass.
            surveyDueDateClient.registerCurrentSurveyAsDoneFollowUpSurvey(context!!)
        }

        if (isBeforeSubmit) {
            if (isPreparingSubmission) {
                // do nothing
            } else if (surveyDueDateClient.exists()) {
                // This exception aborts the run when a matching record already exists.
                throw SabianException("Records already exist", "The customer with the telephone number has already been captured")
            } else if (isAnAssignmentSurvey) {
                // confirm assignment dialog
                if (currentClient != null && !currentClient.getHasBeenAssigned()) {
                    // The callback sets `assignedUserID` on both the session client and the new
                    // record before asking for confirmation. Confirm resumes submission through
                    // `payload.proceed()`, and Cancel clears both IDs again.
                    showAssignmentModal({ user ->
                        currentClient.assignedUserID = user.userID.toLong()
                        surveyDueDateClient.assignedUserID = currentClient.assignedUserID

                        showAlert(context!!, "Confirm", "Please confirm that you are assigning ${surveyDueDateClient.respondentName} to ${user.names}",
                                "Confirm", View.OnClickListener {
                            payload!!.proceed()
                        }, "Cancel", View.OnClickListener {
                            currentClient.assignedUserID = null
                            surveyDueDateClient.assignedUserID = null
                        })
                    })
                    payload!!.isCanProceed = false
                }
                // This return runs for every assignment survey in the before-submit, non-preparing
                // pass, even one already assigned, so nothing below runs in that pass.
                return
            }
        }

        // The value is -1 when there is no session client or that client has no assigned user.
        surveyDueDateClient.assignedUserID = currentClient?.assignedUserID ?: -1L

        if (isAPhysicalFollowUpSurvey) {
            followUp = getFollowUp(surveyDueDateClient, survey)
            // `getFollowUp` puts the survey ID into `remarks`; this line replaces it with the
            // collected feedback.
            followUp.remarks = feedback
        }

        // Save to the server or offline
        if (actualPreparingSubmission && !isLocal) {
            val rClient = surveyDueDateClient.toModel()
            WriteLog("The assigned user ID is ${rClient.assignedUserID}")

            val infoList = HashMap<String, String>()
            infoList["ToyotaClient"] = rClient.toJson()

            if (isAPhysicalFollowUpSurvey) {
                infoList["ToyotaFollowUp"] = followUp!!.toJson()
            }

            payload!!.submissionParams = infoList
        }

        if (justAfterSubmission) {
            /**
             * Check if it has been assigned to another user
             */
            if (surveyDueDateClient.getHasBeenAssigned() && (surveyDueDateClient.assignedUserID!! != currentUser.userID.toLong())) {
                surveyDueDateClient.userID = surveyDueDateClient.assignedUserID!!
            }

            // Persists the client locally in the post-submit pass.
            surveyDueDateClient.registerOrUpdate(true)

            // Local submissions are also queued as offline actions: the client always, and the
            // follow-up only for physical follow-up surveys.
            if (isLocal) {
                val rClient = surveyDueDateClient.toModel()

                DrarifenOfflineHelper.init(context!!)
                DrarifenOfflineHelper.addOfflineAction(context!!, "FollowUpClient", rClient)

                if (isAPhysicalFollowUpSurvey) {
                    DrarifenOfflineHelper.addOfflineAction(context!!, "ToyotaFollowUpAction", followUp)
                }

                WriteLog("TY Saved offline client")
            }

            // Reminders are stored only for clients that have not been assigned to anyone.
            if (!surveyDueDateClient.getHasBeenAssigned()) {
                // Save the reminder dates
                val toyotaSabianQuestionReminder = SabianQuestionReminder(context!!)
                toyotaSabianQuestionReminder.storeDueDateReminders(surveyDueDateClient)
                WriteLog("TY_Listener : Reminder date has been captured successfully")
            }

            // Clears the session client at the end of each post-submit pass.
            FollowUpSessionHelper.reset()
        }

        WriteLog("TY_Listener : The question has been gotten")
    }

    /**
     * Fetches the users on the calling thread, then builds and shows the list modal on the main
     * dispatcher. Each item's value is its `SabianUser`, and the selection listener casts it back
     * and passes it to `onUserSelected`.
     */
    private fun showAssignmentModal(onUserSelected: (user: SabianUser) -> Unit) {
        DrarifenUsersHelper.init(context!!)
        val users = DrarifenUsersHelper.getUsers()

        GlobalScope.launch(Dispatchers.Main) {
            val sabianListModal = SabianListModal(context!!)
            sabianListModal.title = "Assign Customer To"

            users.forEach { user ->
                sabianListModal.addListItem(
                        SabianListModal.ListItem(user.userID.toLong(), user.names).setValue(user))
            }

            sabianListModal.setOnListItemSelectedListener(object : SabianListModal.OnListItemSelectedListener {
                override fun onSelect(item: SabianListModal.ListItem?, modal: SabianListModal?) {
                    val user = item!!.value as SabianUser
                    onUserSelected.invoke(user)
                }
            })

            sabianListModal.show()
        }
    }

    private fun getFollowUp(surveyReminderDate: SabianQuestionDueDate, survey: SabianSurvey, type: String = "followUp"): QuestionFollowUp {
        val currentUser = DrarifenHelper.getCurrentUser()

        val followUp = QuestionFollowUp()
        followUp.client = surveyReminderDate.toModel()
        followUp.remarks = survey.ID.toString()
        followUp.date = NortatraSystem.getCurrentDateString()
        val coordinates = DrarifenHelper.getCurrentCoordinates()
        if (coordinates != null) {
            followUp.latitude = coordinates["latitude"]!!
            followUp.longitude = coordinates["longitude"]!!
        }
        followUp.type = type
        followUp.userID = currentUser.userID.toLong()
        followUp.companyID = currentUser.companyID.toLong()

        return followUp
    }

    companion object {

        /**
         * Builds one entry per top-level question, with an unanswered question giving an empty
         * answer. Sub-questions are nested one level: a question with two sub-questions yields one
         * entry with `isSub` true and a `subs` array of two.
         */
        fun getQuestionAnswerList(questions: ArrayList<DrarifenSurveyQuestion>): ArrayList<QuestionAnswer> {
            val questionAnswers = ArrayList<QuestionAnswer>()

            for (question in questions) {
                val questionAnswer = QuestionAnswer()
                questionAnswer.title = question.title
                questionAnswer.answer = question.response?.answer ?: ""

                if (question.hasSubQuestions()) {
                    val subQuestionsAnswers = ArrayList<QuestionAnswer>()

                    for (subQuestion in question.subQuestions) {
                        val subQuestionAnswer = QuestionAnswer()
                        subQuestionAnswer.title = subQuestion.title
                        subQuestionAnswer.answer = subQuestion.response?.answer ?: ""

                        subQuestionsAnswers.add(subQuestionAnswer)
                    }

                    questionAnswer.isSub = true
                    questionAnswer.subs = subQuestionsAnswers.toTypedArray()
                }

                questionAnswers.add(questionAnswer)
            }

            return questionAnswers
        }
    }
}
