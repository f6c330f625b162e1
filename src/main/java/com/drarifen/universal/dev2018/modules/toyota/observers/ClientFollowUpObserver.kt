/*
 * Runs a client follow-up flow when a survey loads. Before a follow-up survey loads, it shows a
 * modal of the current user's due-date entries. Picking one puts that entry's DBID into the start
 * intent and reopens the survey. After load, the DBID is read back, the due-date details are
 * fetched and client data is written into the loaded questions' responses. The client is then
 * stored in FollowUpSessionHelper. The companion's map holds the registered observers between init
 * and deInit.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import android.content.Context
import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionSurveyLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse
import com.drarifen.universal.dev2018.modules.toyota.Toyota
import com.drarifen.universal.dev2018.modules.toyota.helpers.FollowUpSessionHelper
import com.drarifen.universal.dev2018.modules.toyota.modals.ModalFollowUp
import com.drarifen.universal.dev2018.modules.toyota.structures.QuestionAnswer
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.LinkedHashMap
import java.util.Observable
import java.util.regex.Pattern

class ClientFollowUpObserver {

    companion  object {
        /**
         * Extra key shared by both ends of the flow. It is written as a Long DBID when a client is
         * picked and read back after load, so both sides must use this same key and type.
         */
        const val SURVEY_LOAD_CLIENT_INTENT = "IntentTYClientID"
        /**
         * Maps each observable to the observers attached to it. It stays null until init, and its
         * insertion order sets the order in which observers are set up and attached.
         */
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>> ? = null

        fun init(context: Context) {
            // The map is replaced on every call, so deInit should run before a second init while
            // the old map still holds the earlier observers.
            observersList = LinkedHashMap()

            observersList!!.put(ActionHelpers.getActionSurveyLoad(), arrayOf(SurveysLoadObserver()))

            // Each observer gets init(context) before addObserver, so it is set up before any
            // notification can reach it.
            observersList?.forEach { pair ->
                pair.value.forEach { observer ->
                    observer.init(context)
                    pair.key.addObserver(observer)
                }
            }
        }

        /**
         * Mirrors init: each observer is de-initialised and then detached. The map is kept, and a
         * later init builds fresh observer instances.
         */
        fun deInit(context: Context) {
            observersList?.forEach { pair ->
                pair.value.forEach { observer ->
                    observer.deInit(context)
                    pair.key.deleteObserver(observer)
                }
            }
        }
    }

    /**
     * Reacts to ActionSurveyLoad notifications. Both handlers share the payload stored by update
     * and report back through its isCanProceed flag.
     */
    class SurveysLoadObserver : SabianObserver() {

        /**
         * Replaced on every notification; the handlers and helpers below read it and write to it.
         */
        private var payload: ActionSurveyLoad.Payload ? = null

        override fun update(o: Observable?, arg: Any?) {
            // The cast relies on this observer being attached only to the survey-load action,
            // which is how init registers it.
            this.payload = (o as ActionSurveyLoad).payload

            // Handler for each load type: 1 after the survey has loaded, 0 before it loads
            val surveyLoadActions: HashMap<Int,()->Unit> = hashMapOf(
                    Pair(ActionSurveyLoad.ACTION_AFTER_LOAD){-> handleAfterLoad() },
                    Pair(ActionSurveyLoad.ACTION_BEFORE_LOAD){-> handleBeforeLoad() }
            )

            // A load type without an entry in the map finds no handler, so nothing runs.
            surveyLoadActions[this.payload!!.loadType]?.invoke()


        }

        private fun handleBeforeLoad() {
            // A payload already marked as unable to proceed is left alone.
            if(this.payload!!.isCanProceed == false) {
                return
            }

            // Ensure that this action is only started from the survey that are subject
            // to follow up
            val context = this.payload!!.context
            val survey = this.payload!!.survey
            if(false == Toyota.Surveys.isAFollowUpSurvey(context,  survey)){
                SabianUtilities.WriteLog("The survey ID ${survey.name} with ID ${survey.ID} is not among the questions that require followups" )
                return
            }

            DrarifenHelper.initPreferences(this.payload?.context)
            val currentUser = DrarifenHelper.getCurrentUser()
            val ctx = this.payload?.context!!

            // Only entries whose reminder local date resolves to a non-null value are offered to
            // the user.
            val availableDueDateList = SabianQuestionDueDate.getDueDateList(ctx, currentUser).filter { dueDate -> dueDate.getReminderLocalDate() != null }
            // With nothing to choose, the load is allowed to continue without a client.
            if(availableDueDateList.isEmpty()){
                SabianUtilities.WriteLog("The due date list for selected survey ${this.payload?.survey?.name} is empty")
                this.payload?.isCanProceed = true
                return
            }

            // Declared before it is built so the click lambda can dismiss the same modal instance.
            var modal : ModalFollowUp ? = null

            // The clicked item's ID holds a SabianQuestionDueDate, and its DBID becomes the intent
            // extra that handleAfterLoad later reads.
            modal = ModalFollowUp(context).setSurvey(survey).setActivity(this.payload!!.activity).setTitle("Select Client").setOnClickItem { tItem ->
                this.payload?.startIntent?.putExtra(SURVEY_LOAD_CLIENT_INTENT, (tItem.ID as SabianQuestionDueDate).DBID)
                val activity = this.payload?.activity as SurveysActivity
                activity.openSurvey(survey, this.payload?.startIntent, false)
                modal!!.dismiss()
            }
            modal!!.show()
            // The current load is held while the modal is open. Picking a client reopens the
            // survey with the DBID in its intent.
            this.payload?.isCanProceed = false
        }

        private fun handleAfterLoad() {
            if(this.payload!!.isCanProceed == false) {
                return
            }

            // Ensure that this action is only started from the survey that are subject
            // to follow up
            val context : Context = this.payload!!.activity
            val survey = this.payload!!.survey
            if(false == Toyota.Surveys.isAFollowUpSurvey(context,  survey)){
                return
            }

            SabianUtilities.WriteLog("Attempting to auto fill due date questions")
            /**
             * When a survey is loaded, the intent that started the process contains
             * the due date ID. If no due date ID is available, it is assumed that the survey has
             * been loaded directly and we should not work with any number
             */
            val startIntent = this.payload!!.startIntent ?: run {
                SabianUtilities.WriteLog("No survey date question intent found")
                return
            }

            /**
             * The extras from the intent should contain a Long value for the due date ID parameter
             */
            val dueDateId = startIntent.extras
                    ?.takeIf { extras -> extras.containsKey(SURVEY_LOAD_CLIENT_INTENT) }
                    ?.getLong(SURVEY_LOAD_CLIENT_INTENT) ?: run {
                // Reached when the intent has no extras or lacks the key. The containsKey check
                // matters because Bundle.getLong returns 0 for a missing key rather than null.
                SabianUtilities.WriteLog("No survey date due question intent parameter found")
                return
            }

            val clientData = SabianQuestionDueDate(this.payload?.context)
            clientData.DBID = dueDateId
            SabianUtilities.WriteLog("The survey DBID is ${clientData.DBID}")
            // Try to fetch the full client information
            try{
                // Fills the client fields from the DBID set above. Any exception aborts the flow
                // before questions or the session are touched.
                clientData.getDetails()
            } catch (e : Exception){
                SabianUtilities.WriteLog("Could not load survey date due question ${e.message}")
                e.printStackTrace()
                return
            }

            this.assignQuestionsToClientInformation(clientData)

            // The session helper is initialised with the application context before the client is
            // stored in it.
            FollowUpSessionHelper.init(this.payload!!.activity.applicationContext)
            FollowUpSessionHelper.setCurrentClient(clientData)
        }

        private fun assignQuestionsToClientInformation(client : SabianQuestionDueDate) {
            // Pre-answers from extras are applied first. The detail and respondent assignments run
            // after them, so they overwrite any pre-answer on the same question.
            if(false == SabianUtilities.IsStringEmpty(client.extras)){
                assignQuestionsToClientPreAnswers(client)
            }
            assignQuestionsToClientDetails(client)

            // If no respondent question exists, nothing is written; a missing respondentName
            // becomes an empty answer.
            this.payload?.loadedQuestions
                    ?.filter { question -> question.isRespondent }
                    // Only the first respondent question is used
                    ?.firstOrNull()
                    ?.also { respondentQuestion ->
                        this.assignQuestionToClientAttribute(
                                respondentQuestion,
                                client.respondentName ?: ""
                        )
                    }
        }

        private fun assignQuestionsToClientPreAnswers(client: SabianQuestionDueDate){
            SabianUtilities.WriteLog("TY : Using extras to load question list")
            // A parse failure skips only the pre-answers; the caller still applies the client
            // details afterwards.
            val questionList = try {
                SabianUtilities.GetStandardGson().fromJson(client.extras, Array<QuestionAnswer>::class.java)
            } catch (e: Exception) {
                SabianUtilities.WriteLog("TY : Could not lod out extras ${e.message}")
                return
            }
            // Media questions never receive pre-answers.
            this.payload?.loadedQuestions?.filter{ question -> !question.isMedia}?.forEach { question ->
                val matchedQuestions = questionList.filter {
                    // The pattern wraps the escaped question title in wildcards, so it matches any
                    // answer title that contains it, ignoring case. For example, a question titled
                    // "Phone" matches an answer titled "Client phone number".
                    Pattern.compile(".*${SabianUtilities.escapeSpecialRegexChars(question.title)}.*", Pattern.CASE_INSENSITIVE)
                            .matcher(it.title).matches()
                }
                if (matchedQuestions.isNotEmpty()) {
                    // When several entries match, each one overwrites the answer in turn, so the
                    // last match in the JSON order wins.
                    matchedQuestions.forEach { matchedQuestion ->
                        question.response = question.response ?: DrarifenSurveyResponse()
                        question.response?.answer = matchedQuestion.answer
                        // Sub-answers apply only when the question has sub-questions and the
                        // matched entry is flagged isSub. They use the same contains rule on
                        // sub-question titles.
                        if(question.hasSubQuestions() && matchedQuestion.isSub){
                            // Assign responses to subquestions
                            question.subQuestions.forEach eachQuestion@{ subQuestion ->
                                matchedQuestion.subs.filter { eachSub ->
                                    Pattern.compile(".*${SabianUtilities.escapeSpecialRegexChars(subQuestion.title)}.*", Pattern.CASE_INSENSITIVE)
                                            .matcher(eachSub.title).matches()
                                }.forEach eachResponse@{ eachResponse ->
                                    subQuestion.response = subQuestion.response ?: DrarifenSurveyResponse()
                                    subQuestion.response?.answer = eachResponse.answer

                                    // indexOf finds the first equal element. A result of -1 skips
                                    // the write-back.
                                    val targetIndex = question.subQuestions.indexOf(subQuestion)
                                    if(targetIndex > -1){
                                        question.subQuestions?.set(targetIndex, subQuestion)
                                    }
                                }
                            }
                        }
                    }
                    // Save the question
                    val targetIndex = this.payload?.loadedQuestions?.indexOf(question)
                    // targetIndex is null when the payload has no loaded questions, and then
                    // nothing is saved.
                    if (targetIndex != null && targetIndex > -1) {
                        this.payload?.loadedQuestions?.set(targetIndex, question)
                        SabianUtilities.WriteLog("The extra question ${question.title} has been saved from the survey questions with answer ${question.response}")
                    }
                }
            }
        }

        /**
         * Each lookup helper may return null, in which case that field is skipped. A missing
         * client value becomes an empty answer, which clears any pre-answer on that question.
         */
        private fun assignQuestionsToClientDetails(client : SabianQuestionDueDate){
            SabianUtilities.WriteLog("TY : Using single criteria to load question list")
            // Load telephone into the survey questions
            Toyota.Surveys.getTelephoneQuestionFromQuestions(
                    this.payload!!.context,
                    this.payload?.loadedQuestions!!
            )?.also { telephoneQuestion ->
                this.assignQuestionToClientAttribute(
                        telephoneQuestion,
                        client.telephone ?: ""
                )
            }

            // Load location into the survey questions
            Toyota.Surveys.getLocationQuestionFromQuestions(
                    this.payload!!.context,
                    this.payload?.loadedQuestions!!
            )?.also { locationQuestion ->
                this.assignQuestionToClientAttribute(
                        locationQuestion,
                        client.location ?: ""
                )
            }

            // Load status into the survey questions
            Toyota.Surveys.getStatusQuestionFromQuestions(
                    this.payload!!.context,
                    this.payload?.loadedQuestions!!
            )?.also { statusQuestion ->
                this.assignQuestionToClientAttribute(
                        statusQuestion,
                        client.status ?: ""
                )
            }
        }

        private fun assignQuestionToClientAttribute(question: DrarifenSurveyQuestion, attribute : String){
            // A response is created only if the question has none, and then its answer is always
            // overwritten with the attribute.
            question.response = question.response ?: DrarifenSurveyResponse()
            question.response?.answer = attribute
            val targetIndex = this.payload?.loadedQuestions?.indexOf(question)
            if(targetIndex != null && targetIndex > -1) {
                this.payload?.loadedQuestions?.set(targetIndex, question)
                SabianUtilities.WriteLog("The question has been saved from the survey questions $attribute and id $targetIndex")
            }
        }



        /**
         * Fixed identifier returned for this observer.
         */
        override fun getID() = "TY_SURVEY_CLIENT_FOLLOW_UP_OBSERVER"


    }



}
