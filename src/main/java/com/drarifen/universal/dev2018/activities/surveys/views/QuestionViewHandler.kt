/*
 * Builds and runs the on-screen list of survey questions for a SurveyQuestionsActivity. load turns
 * raw DrarifenSurveyQuestion records into BaseQuestion objects (sorted and typed, with an optional
 * respondent question and trailing photo and audio questions), renders each into a template view,
 * then binds them, notifying the observer handler at stages 1, 2 and 3. Validation walks
 * baseQuestions in order and stops at the first failing question, showing its error and scrolling
 * to it. The inner QuestionsPreview snapshots the question list, builds answers and a respondent,
 * and shows a confirmation modal. setIsView and setShowMedia must be called before load to affect
 * the built questions; isOffline is also read later by the preview.
 */
package com.drarifen.universal.dev2018.activities.surveys.views

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.surveys.SurveyQuestionsActivity
import com.drarifen.universal.dev2018.activities.surveys.observers.QuestionObserversHandler
import com.drarifen.universal.dev2018.activities.surveys.utilities.RespondentBuilder
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modals.QuestionSubmitConfirmModal
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.QuestionView
import com.drarifen.universal.dev2018.models.questions.AudioQuestion
import com.drarifen.universal.dev2018.models.questions.BaseQuestion
import com.drarifen.universal.dev2018.models.questions.PhotoQuestion
import com.drarifen.universal.dev2018.models.questions.QuestionTypes
import com.drarifen.universal.dev2018.models.questions.SubQuestion
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuestionViewHandler(activity: SurveyQuestionsActivity) {
    private var activity: SurveyQuestionsActivity
    private var questionsContainer: LinearLayout
    private var scrollView: ScrollView
    private var survey: SabianSurvey
    private var currentUser: SabianUser
    private var isOffline = false
    private var isView = false
    /**
     * Set only when survey.showRespondent is true: online it comes from
     * SabianSurvey.addRespondentQuestion, offline it is the first incoming question flagged
     * isRespondent. It is passed to every observer stage.
     */
    private var respondentQuestion: DrarifenSurveyQuestion? = null
    /**
     * Holds the message of the most recent question that failed validation.
     */
    private var errorMessage = ""
    private var preview: QuestionsPreview? = null

    /**
     * Keyed by render index 0, 1, 2…, which is also each template view's id. Validation looks up
     * number - 1, so a question numbered 1 maps to key 0.
     */
    private var mappedViews = LinkedHashMap<Int, QuestionView>()
    /**
     * Copied into every question's localID via toInt(), so a Long outside the Int range is
     * truncated.
     */
    private var localQuestionsID: Long = -1
    var baseQuestions = ArrayList<BaseQuestion>()
    /**
     * Insertion order is kept, so bindItems visits holders in the same order renderItems created
     * them.
     */
    private var bindHolders = LinkedHashMap<BaseQuestion, BaseQuestionHolder>()
    private var observerHandler: QuestionObserversHandler? = null
    private var showMedia = true

    fun setOffline(value: Boolean) {
        isOffline = value
    }

    fun setIsView(value: Boolean) {
        isView = value
    }

    fun setShowMedia(value: Boolean) {
        showMedia = value
    }

    /**
     * activity.survey is cast to SabianSurvey and throws if it is anything else. Preferences are
     * initialised before the current user is read. QuestionTypes.init() runs here, before load
     * calls getControlType.
     */
    init {
        this.activity = activity
        this.questionsContainer = activity.questionContainer
        this.scrollView = activity.scrollView
        this.survey = activity.survey as SabianSurvey

        DrarifenHelper.initPreferences(activity.applicationContext)
        currentUser = DrarifenHelper.getCurrentUser()

        baseQuestions = ArrayList<BaseQuestion>()
        bindHolders = LinkedHashMap()
        mappedViews = LinkedHashMap()

        observerHandler = QuestionObserversHandler(activity)

        QuestionTypes.init()
    }
    private fun loadQuestions(theQuestions: Array<DrarifenSurveyQuestion>) {
        val theQuestionList = theQuestions.toCollection(ArrayList())

        val addRespondent = survey.showRespondent && !isOffline
        val addRespondentOffline = survey.showRespondent && isOffline

        // Online, the respondent question is created for the mutable copy, not the caller's array.
        // Offline, it must already be among the incoming questions.
        if (addRespondent) {
            respondentQuestion = SabianSurvey.addRespondentQuestion(theQuestionList, survey.ID)
        } else if (addRespondentOffline) {
            respondentQuestion = theQuestions.firstOrNull { it.isRespondent }
        }

        // Numbering continues after questions already built; on a first load it starts at 1.
        var number = baseQuestions.size + 1

        // Sorted by number, with ties broken by title: numbers 2, 1, 1 with titles "B" and "A"
        // give (1,A), (1,B), 2.
        theQuestionList.sortWith(Comparator { q1, q2 -> if (q1.number == q2.number) q1.title.compareTo(q2.title) else q1.number - q2.number })

        val tmpQuestions = theQuestionList.toTypedArray()
        // Load stage 1
        observerHandler?.onQuestionsLoad(activity, tmpQuestions, 1, survey.ID, baseQuestions, respondentQuestion, activity.intent)

        for (question in theQuestionList) {
            question.localID = localQuestionsID.toInt()

            // Offline records keep their stored hasRespondent value.
            if (!isOffline) {
                question.hasRespondent = survey.showRespondent
            }

            // An unknown ControlType is logged and skipped. Because number is only incremented on
            // add, the remaining questions stay numbered without gaps.
            val questionType = try {
                QuestionTypes.getControlType(question.ControlType)
            } catch (e: IllegalArgumentException) {
                SabianUtilities.WriteLog("SurveyQuestions : Failed to load question ${e.message}")
                continue
            }

            // A nonzero ControlID takes precedence over QuestionID as the question's ID.
            baseQuestions.add(questionType.getInstance(question)
                    .setQuestions(baseQuestions)
                    .setNumber(number++)
                    .setIsView(isView)
                    .setQuestionID(if (question.ControlID != 0L) question.ControlID else question.QuestionID)
                    .setActivity(activity)
                    .setUserID(currentUser.userID)
                    .setHasRespondent(survey.showRespondent))
        }

        if (!isOffline && showMedia) {
            initMedia()
        }
    }

    /**
     * Appends a photo question, then an audio question, with IDs -20 and -40 and isMedia set.
     * Their record number is pushed to the top of the Int range, while setNumber continues the
     * display sequence: after five questions, photo is 6 and audio is 7.
     */
    private fun initMedia() {
        var number = baseQuestions.size + 1

        val photoQuestion = DrarifenSurveyQuestion().apply {
            title = "Take photo(s)"
            ControlType = "Photo"
            QuestionnaireID = survey.ID
            ControlID = -20
        }
        var questionID = photoQuestion.ControlID

        photoQuestion.isMedia = true
        photoQuestion.number = Int.MAX_VALUE - 1

        baseQuestions.add(PhotoQuestion(activity, photoQuestion).setQuestions(baseQuestions).setQuestionID(questionID).setNumber(number++).setIsView(isView))

        val audioQuestion = DrarifenSurveyQuestion().apply {
            title = "Record Audio"
            ControlType = "Audio"
            QuestionnaireID = survey.ID
            ControlID = -40
        }
        questionID = audioQuestion.ControlID

        audioQuestion.isMedia = true
        audioQuestion.number = Int.MAX_VALUE

        baseQuestions.add(AudioQuestion(activity, audioQuestion).setQuestions(baseQuestions).setQuestionID(questionID).setNumber(number).setIsView(isView))
    }

    /**
     * First pass. Each question receives the shared mappedViews (which grows as the loop
     * proceeds), renders its holder, and is wrapped in the ll_QuestionViewContainer of a fresh
     * template. The template is inflated without attaching and then appended to the container
     * explicitly.
     */
    @Synchronized
    private fun renderItems() {
        var autoIncr = 0

        for (baseQuestion in baseQuestions) {
            baseQuestion.setViews(mappedViews)

            val bindHolder = baseQuestion.render(questionsContainer, -1)

            bindHolders.put(baseQuestion, bindHolder)

            val innerView = bindHolder.itemView

            val template = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.layout_template_question, questionsContainer, false)

            val container = template.findViewById<ViewGroup>(R.id.ll_QuestionViewContainer)

            container.addView(innerView)

            template.id = autoIncr

            mappedViews.put(autoIncr, QuestionView(template, baseQuestion))

            questionsContainer.addView(template)

            autoIncr++
        }
    }

    /**
     * Second pass, run only after every template exists. It binds each question with its render
     * index, which equals its mappedViews key, and then fires that question's loaded listener with
     * the container.
     */
    @Synchronized
    private fun bindItems() {
        var autoIncr = 0

        for ((theQuestion, theHolder) in bindHolders) {
            val question = theQuestion.question

            theQuestion.bind(theHolder, question, autoIncr++)

            theQuestion.onQuestionsLoadedListener?.onLoaded(questionsContainer)
        }
    }

    /**
     * Rendering must finish before binding, so that every view and mappedViews entry exists by the
     * time any question binds.
     */
    private fun drawItems() {
        renderItems()
        bindItems()
    }

    /**
     * Runs in a fixed order: build questions, stage 2, render and bind, stage 3. Stages 2 and 3
     * receive the caller's original array rather than the sorted list.
     */
    fun load(questions: Array<DrarifenSurveyQuestion>, localQuestionsID: Long = -1) {
        this.localQuestionsID = localQuestionsID

        loadQuestions(questions)

        // Load stage 2
        observerHandler?.onQuestionsLoad(activity, questions, 2, survey.ID, baseQuestions, respondentQuestion, activity.intent)

        drawItems()

        // Load stage 3
        observerHandler?.onQuestionsLoad(activity, questions, 3, survey.ID, baseQuestions, respondentQuestion, activity.intent)
    }


    /**
     * Checks questions synchronously on the calling thread, marking each non-draft and local and
     * posting error-hiding to the UI thread. It returns false at the first question that can be
     * validated but has no valid answer, after posting its error and scrolling to it. It returns
     * true when none fail, including when the list is empty.
     */
    @Deprecated(message = "Since 33.1.1")
    fun validate(): Boolean {
        for (baseQuestion in baseQuestions) {
            baseQuestion.setDraft(false).setLocal(true)

            activity.runOnUiThread {
                baseQuestion.hideErrorMessage()
            }

            if (baseQuestion.canBeValidated() && !baseQuestion.hasValidAnswer()) {
                activity.runOnUiThread {
                    baseQuestion.showErrorMessage()

                    mappedViews[baseQuestion.number - 1]?.let {
                        scrollView.post { scrollView.smoothScrollTo(0, it.view.top) }
                    }
                }

                errorMessage = baseQuestion.errorMessage

                return false
            }
        }

        return true
    }

    /**
     * Calls onBefore on the caller's thread, then checks questions in a GlobalScope coroutine and
     * returns at once. UI work and callbacks are posted to the UI thread. onFailed reports only
     * the first failing question; onSuccess fires only if all pass, including when the list is
     * empty.
     */
    fun validateWithSync(onValidationListener: ValidationListener) {
        var validated = true

        onValidationListener.onBefore()

        GlobalScope.launch {

            for (baseQuestion in baseQuestions) {
                baseQuestion.setDraft(false).setLocal(true)

                activity.runOnUiThread {
                    baseQuestion.hideErrorMessage()
                }

                if (baseQuestion.canBeValidated() && !baseQuestion.hasValidAnswer()) {
                    activity.runOnUiThread {
                        baseQuestion.showErrorMessage()

                        mappedViews[baseQuestion.number - 1]?.let {
                            scrollView.post { scrollView.smoothScrollTo(0, it.view.top) }
                        }

                        onValidationListener?.onFailed(baseQuestion)
                    }

                    errorMessage = baseQuestion.errorMessage
                    validated = false
                    break
                }
            }

            if (validated) {
                activity.runOnUiThread {
                    onValidationListener?.onSuccess()
                }
            }
        }
    }

    /**
     * Each call creates a new preview that snapshots baseQuestions at that moment and replaces the
     * previous preview reference.
     */
    fun showPreview(onSubmitAction: ((respondent: DrarifenRespondent) -> Unit)? = null) {
        preview = QuestionsPreview()

        preview?.onConfirmedAction = onSubmitAction

        preview?.show()
    }

    fun hidePreview() {
        preview?.hide()
    }

    /**
     * Holds a shallow copy of the question list, so flags such as setIsPreview change the live
     * question objects.
     */
    inner class QuestionsPreview {
        private var modal: QuestionSubmitConfirmModal? = null
        private var previewRespondent: DrarifenRespondent? = null
        var previewBaseQuestions = ArrayList<BaseQuestion>()
        private var previewQuestions = ArrayList<DrarifenSurveyQuestion>()

        var onConfirmedAction: ((respondent: DrarifenRespondent) -> Unit)? = null

        /**
         * The name is derived from the full baseQuestions list; survey ID, survey name and current
         * user ID are then copied in.
         */
        private fun prepareRespondent() {
            previewRespondent = DrarifenRespondent()
            previewRespondent?.apply {
                setName(getRespondentName())
                setQuestionnaireID(survey.ID.toString())
                setQuestionnaireName(survey.name)
                setUserID(currentUser.userID)
            }
        }

        /**
         * Every question is marked local according to isOffline, non-draft and in preview mode,
         * then builds its answer. Skipped questions, and media questions with null mediaIDS, are
         * then left out. AnswerValue is copied from the response, or "" when there is none.
         * Sub-questions are updated in place, but only the parent question is added to the list.
         */
        private fun prepareQuestionsForPreview() {
            var v: DrarifenSurveyQuestion

            for (baseQuestion in previewBaseQuestions) {

                baseQuestion.setLocal(isOffline).setDraft(false)

                baseQuestion.setIsPreview(true)

                baseQuestion.buildSurveyAnswer()

                if (baseQuestion.isSkipped || (baseQuestion.isMedia && baseQuestion.question.response.mediaIDS == null))
                    continue

                v = baseQuestion.question

                v.AnswerValue = if (v.response != null) v.response.answer else ""

                if (baseQuestion is SubQuestion) {
                    val sub = baseQuestion

                    if (sub.subQuestions != null && sub.subQuestions.size > 0) {
                        for (subQuestion in sub.subQuestions) {
                            v = subQuestion.question
                            v.AnswerValue = if (v.response != null) v.response.answer else ""
                        }
                    }
                }
                previewQuestions.add(baseQuestion.question)
            }
        }

        init {
            previewBaseQuestions = ArrayList()
            previewBaseQuestions.addAll(baseQuestions)
            previewQuestions = ArrayList()
        }

        /**
         * Questions are prepared before the respondent so the respondent receives the filtered
         * list. The modal cannot be dismissed by touching outside it or by back.
         */
        fun show() {
            prepareQuestionsForPreview()
            prepareRespondent()

            previewRespondent?.questions = previewQuestions

            modal = QuestionSubmitConfirmModal(activity, previewRespondent!!)

            modal?.setOnModalListener(object : QuestionSubmitConfirmModal.OnModalListener {
                override fun onQuestionsConfirm(respondent: DrarifenRespondent) {
                    onConfirmedAction?.invoke(respondent)
                }

                override fun onQuestionsCancelled(modal: QuestionSubmitConfirmModal, respondent: DrarifenRespondent) {
                    // On cancel, preview mode is cleared for every copied question, on the IO
                    // dispatcher.
                    GlobalScope.launch(Dispatchers.IO) {
                        for (question in previewBaseQuestions) {
                            question.setIsPreview(false)
                        }
                    }
                }

                override fun onModalOpen(modal: QuestionSubmitConfirmModal) {
                }

            })

            modal?.setCanceledOnTouchOutside(false)
            modal?.setCancelable(false)
            modal?.show()
        }

        fun hide() {
            modal?.hide()
        }
    }

    /**
     * Builds the name from the activity, the survey and all baseQuestions.
     */
    private fun getRespondentName(): String {
        return RespondentBuilder(activity, survey, baseQuestions).respondentName
    }

    /**
     * Callbacks for validateWithSync: onBefore before checking starts, onFailed with the first
     * failing question, and onSuccess when every question passes.
     */
    interface ValidationListener {
        fun onSuccess()
        fun onFailed(question: BaseQuestion?)
        fun onBefore()
    }
}
