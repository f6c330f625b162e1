/*
 * Loads one questionnaire's questions, shows them through QuestionViewHandler, validates and
 * previews the answers, and then submits them. onCreate reads the intent extras into a
 * SabianSurvey, starts the location and helper setup, and calls load. load picks an online or
 * offline repository from the current network state and fills the question views when it succeeds.
 * A submit-button tap runs validation and then the preview, and confirming the preview calls
 * submit. submit runs the before-submit observers, sends a freshly built respondent, and sets
 * isSubmissionActive on success; while that flag is false, every onStop saves the current answers
 * as an offline draft.
 */
package com.drarifen.universal.dev2018.activities

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.surveys.SurveyQuestionsActivity
import com.drarifen.universal.dev2018.activities.surveys.observers.QuestionObserversHandler
import com.drarifen.universal.dev2018.activities.surveys.repositories.OfflineRepository
import com.drarifen.universal.dev2018.activities.surveys.repositories.OnlineRepository
import com.drarifen.universal.dev2018.activities.surveys.repositories.Repository
import com.drarifen.universal.dev2018.activities.surveys.repositories.RepositoryListener
import com.drarifen.universal.dev2018.activities.surveys.utilities.RespondentBuilder
import com.drarifen.universal.dev2018.activities.surveys.views.QuestionViewHandler
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionSurveySubmit
import com.drarifen.universal.dev2018.controls.SabianButtonFloat
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.questions.BaseQuestion
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.utilities.DrarifenUtility
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.steamcrafted.loadtoast.LoadToast

/**
 * The activity is its own location listener, so fixes that arrive while the survey is open are
 * stored through DrarifenHelper. survey, questionContainer, scrollView, onLocationChangeListener
 * and startLocationUpdater are inherited rather than declared here.
 */
class SingleSurveyActivity : SurveyQuestionsActivity(), LocationTrackActivity.OnLocationListener {
    /**
     * Stays null until a load returns at least one question; submitDraft checks for null, and
     * startSubmission dereferences it with !!.
     */
    private var questionViewsHandler: QuestionViewHandler? = null

    /**
     * Set to true only when a submit succeeds. onStart clears it and onStop reads it, so one
     * successful submission suppresses the draft save for that stop only.
     */
    private var isSubmissionActive = false

    /**
     * Assigned in onCreate before any repository or validation callback can touch it.
     */
    private lateinit var submitButton: SabianButtonFloat

    /**
     * Parsed with parseLong for the repositories and the survey ID, so it must be a decimal number
     * such as "42" -> 42L; any other text throws NumberFormatException.
     */
    private var questionnaireID = ""
    private var questionnaireName = ""

    /**
     * Each operation has its own repository. Load and submit choose online or offline when they
     * are created, while drafts always use an offline repository opened with the draft flag.
     */
    private var submitRepository: Repository? = null
    private var loadRepository: Repository? = null
    private var draftsRepository: Repository? = null

    // The stored value is ignored; the offline state always follows the network
    var isOffline = false
        get() = !SabianUtilities.IsNetworkOn(this)

    /**
     * Set from the "ShowRespondent" extra: any value except "0" turns it on ("1" -> true, "0" ->
     * false), and a missing extra leaves it false.
     */
    private var showRespondent = false

    /**
     * Built on the first validation and reused for every later one.
     */
    private var validationLoader: LoadToast? = null


    override fun onStart() {
        super.onStart()
        // Each return to the foreground starts a new cycle, so the next stop saves a draft unless
        // a submit succeeds first.
        isSubmissionActive = false
    }

    override fun onStop() {
        // Keep the answers as a draft when leaving without submitting
        if (!isSubmissionActive)
            submitDraft()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_questionnaire_v2)

        SabianUtilities.WriteLog("The new questionnaire activity has been started")

        val questionContainer = findViewById<LinearLayout>(R.id.rcl_Questions)
        this.questionContainer = questionContainer

        val scrollView = findViewById<ScrollView>(R.id.scr_Questions)
        this.scrollView = scrollView

        submitButton = findViewById(R.id.btn_SubmitSurvey)
        submitButton!!.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
        // load and validation switch isEnabled off while they run, which blocks repeated taps from
        // starting overlapping work.
        submitButton!!.setOnClickListener { startSubmission() }

        // With no extras, initArgs has already shown an alert whose Close finishes the activity,
        // so setup and loading are skipped.
        if (!initArgs()) {
            return
        }
        init()
        load()
    }

    private fun init() {
        if (!initArgs()) {
            return
        }

        DrarifenUtility.init(this)

        // The listener is registered before updates start, so the first fix reaches
        // onLocationChange.
        initLocationDetails()

        ActionHelpers.init()

    }

    private fun load() {
        // The network is checked once per load. With no network, an OfflineRepository is built for
        // the same parsed questionnaire ID.
        loadRepository = if (!isOffline)
            OnlineRepository(this, java.lang.Long.parseLong(questionnaireID))
        else
            OfflineRepository(this, java.lang.Long.parseLong(questionnaireID))

        loadRepository!!.setRepoListener(object : RepositoryListener {
            override fun beforeLoad() {
                SabianUtilities.showLoadingDialog(this@SingleSurveyActivity, "Loading Report")
                submitButton!!.isEnabled = false
            }

            override fun successLoad(questions: Array<DrarifenSurveyQuestion>?) {
                // onSuccess updates views, so it is posted to the main dispatcher whatever thread
                // delivers the result.
                GlobalScope.launch(Dispatchers.Main) {
                    onSuccess(questions)
                }
            }

            override fun errorLoad(title: String, throwable: SabianException) {
                SabianUtilities.hideLoadingDialog()
                submitButton!!.isEnabled = true
                SabianUtilities.showAlert(
                        this@SingleSurveyActivity,
                        title,
                        throwable.message,
                        "Close",
                        { finalize(false) },
                        null,
                        null
                )
            }

            private fun onSuccess(questions: Array<DrarifenSurveyQuestion>?) {
                submitButton!!.isEnabled = true
                // A null array and an empty array are both treated as "no questions", and Close
                // finishes the activity without RESULT_OK.
                if (questions == null || questions.isEmpty()) {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.showAlert(
                            this@SingleSurveyActivity,
                            "0 results",
                            "No questions found for the survey",
                            "Close",
                            { finalize(false) },
                            null,
                            null
                    )
                } else {
                    // Each successful load replaces the handler and passes it the offline state
                    // that was in force when it was built.
                    questionViewsHandler = QuestionViewHandler(this@SingleSurveyActivity)
                    questionViewsHandler?.setOffline(isOffline)
                    SabianUtilities.WriteLog("Total questions loaded " + questions.size)
                    questionViewsHandler?.load(questions)
                    SabianUtilities.hideLoadingDialog()
                }
            }
        })

        loadRepository!!.load()
    }

    private fun startSubmission() {
        // The preview is wrapped in a lambda so it runs only after validation passes. Confirming
        // the preview hands the respondent to submit.
        val previewAction = {
            questionViewsHandler!!.showPreview { respondent -> submit(respondent) }
        }
        // The button stays disabled during validation and both outcomes enable it again. On
        // failure the loader shows its error state and the form stays open for correction.
        questionViewsHandler!!.validateWithSync(object : QuestionViewHandler.ValidationListener {
            override fun onBefore() {
                showValidationLoader()
                submitButton.isEnabled = false
            }

            override fun onSuccess() {
                hideValidationLoader(true)
                previewAction()
                submitButton.isEnabled = true
            }

            override fun onFailed(question: BaseQuestion?) {
                hideValidationLoader(false)
                submitButton.isEnabled = true
            }
        })
    }

    /**
     * Runs two coroutines. The first runs the before-submit observers and records canProceed; the
     * second joins the first, then rebuilds the respondent from the current question views and
     * sends it. The respondent parameter only feeds the observers and the Retry action.
     */
    private fun submit(respondent: DrarifenRespondent) {
        SabianUtilities.showLoadingDialog(this, "Preparing. Please wait")
        // Written inside the first coroutine and read only after join, so the second coroutine
        // sees its final value. An exception leaves it false, which stops the submission.
        var canProceed = false
        val beforeSubmit = GlobalScope.launch {
            try {
                // Observers run in before-submit mode, and their proceed callback calls submit
                // again with the same respondent.
                val beforeAction = QuestionObserversHandler(this@SingleSurveyActivity)
                        .setPreparingSubmission(false)
                        .setBeforeSubmit(true)
                        .setLocal(isOffline)
                        .setProceedAction { this@SingleSurveyActivity.submit(respondent) }
                beforeAction.onQuestionsSubmit(respondent)
                val results: ActionSurveySubmit.Payload = beforeAction.action.payload
                canProceed = results.isCanProceed

                // When the observers block the submission, only the loading dialog is closed here
                // and nothing is sent.
                if (!canProceed) {
                    GlobalScope.launch(Dispatchers.Main) {
                        SabianUtilities.hideLoadingDialog()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                var title = "Error"
                var message = e.message

                // A missing message becomes an empty string. A SabianException supplies its own
                // title; any other exception is shown as "Error".
                if (message == null) message = ""

                if (e is SabianException)
                    title = e.title
                GlobalScope.launch(Dispatchers.Main) {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.showAlert(
                            this@SingleSurveyActivity,
                            title,
                            message,
                            "Close",
                            null,
                            null,
                            null
                    )
                }
            }
        }
        GlobalScope.launch(Dispatchers.Default) {
            beforeSubmit.join()
            // Nothing is built or sent when the observers refused or threw.
            if (!canProceed) return@launch

            // This local shadows the parameter and is built with the draft flag off, so it
            // captures the answers as they stand at this moment.
            val respondent = RespondentBuilder(
                    this@SingleSurveyActivity,
                    this@SingleSurveyActivity.survey!!,
                    questionViewsHandler!!.baseQuestions
            )
                    .setIsDraft(false)
                    .setIsOffline(isOffline)
                    .respondent

            // isOffline is read again here, so the network state at send time decides between the
            // online and offline repository.
            submitRepository = if (!isOffline)
                OnlineRepository(this@SingleSurveyActivity, java.lang.Long.parseLong(questionnaireID))
            else
                OfflineRepository(this@SingleSurveyActivity, java.lang.Long.parseLong(questionnaireID))

            submitRepository!!.setRepoListener(object : RepositoryListener {
                override fun beforeLoad() {
                    GlobalScope.launch(Dispatchers.Main) { SabianUtilities.updateLoadingDialog("Submitting", "Please wait") }
                }

                // After a successful store, the observers run again in after-submit mode with the
                // respondent that was sent.
                override fun successLoad(questions: Array<DrarifenSurveyQuestion>?) {
                    QuestionObserversHandler(this@SingleSurveyActivity)
                            .setLocal(isOffline)
                            .setBeforeSubmit(false)
                            .setPreparingSubmission(false)
                            .onQuestionsSubmit(respondent)
                    GlobalScope.launch(Dispatchers.Main) {
                        SabianUtilities.hideLoadingDialog()
                        // Set before the alert, so the stop caused by finishing after a successful
                        // submit does not also save a draft.
                        this@SingleSurveyActivity.isSubmissionActive = true
                        // Online sends report "submitted" and offline saves report "saved
                        // offline", chosen by the network state at this moment.
                        val message: String? = if (!isOffline)
                            "Data has been submitted successfully"
                        else
                            "Data has been saved offline successfully"
                        SabianUtilities.showAlert(
                                this@SingleSurveyActivity,
                                "Success",
                                message,
                                "Ok",
                                { finalize(true) },
                                null,
                                null
                        )
                    }
                }

                // Retry calls submit again, which reruns the before-submit observers and rebuilds
                // the respondent. Cancel only dismisses the alert and leaves the form open.
                override fun errorLoad(title: String, throwable: SabianException) {
                    GlobalScope.launch(Dispatchers.Main) {
                        SabianUtilities.hideLoadingDialog()
                        SabianUtilities.showAlert(
                                this@SingleSurveyActivity,
                                title,
                                throwable.message,
                                "Retry",
                                { submit(respondent!!) },
                                "Cancel",
                                null
                        )
                    }
                }
            })

            submitRepository!!.submit(respondent!!)
        }
    }

    /**
     * Saves the current answers as a draft in the offline repository with the draft flag set. It
     * does nothing before questions have loaded; success shows a short toast and failure is only
     * logged.
     */
    private fun submitDraft() {
        if (questionViewsHandler == null)
            return

        GlobalScope.launch(Dispatchers.Default) {
            val respondent = RespondentBuilder(this@SingleSurveyActivity, this@SingleSurveyActivity.survey!!, questionViewsHandler!!.baseQuestions)
                    .setIsDraft(true)
                    .setIsOffline(true)
                    .respondent

            // Opened with survey.ID, the questionnaire ID parsed in initArgs, and true as the
            // third argument.
            draftsRepository = OfflineRepository(this@SingleSurveyActivity, this@SingleSurveyActivity.survey!!.ID, true)

            draftsRepository!!.setRepoListener(object : RepositoryListener {
                override fun beforeLoad() {
                    SabianUtilities.WriteLog("Drafts : Submitting draft")
                }

                override fun successLoad(questions: Array<DrarifenSurveyQuestion>?) {
                    SabianUtilities.WriteLog("Drafts : Draft Successfully submitted")
                    try {
                        GlobalScope.launch(Dispatchers.Main) { Toast.makeText(this@SingleSurveyActivity, "Auto Saved", Toast.LENGTH_SHORT).show() }
                    } catch (e: Exception) {
                        SabianUtilities.WriteLog("Drafts : Could not notify user " + e.message)
                    }

                }

                override fun errorLoad(title: String, throwable: SabianException) {
                    SabianUtilities.WriteLog("Drafts : Failed to submit draft " + throwable.message)
                }
            })

            draftsRepository!!.submit(respondent!!)
        }
    }

    /**
     * Copies the intent extras into fields and builds a new SabianSurvey from them. Returns false,
     * after showing an alert whose Close finishes the activity, when the intent carries no extras.
     */
    private fun initArgs(): Boolean {
        val intent = this.intent

        val bundle = intent.extras
        if (bundle == null) {
            SabianUtilities.showAlert(this, "Error", "No questionnaire selected", "Close", { finalize(false) }, null, null)
            return false
        }

        questionnaireID = intent.getStringExtra("QuestionnaireId")
        questionnaireName = intent.getStringExtra("QuestionnaireName")
        if (intent.getStringExtra("ShowRespondent") != null)
            showRespondent = intent.getStringExtra("ShowRespondent") != "0"

        // The action bar title changes only when a non-empty name was supplied; otherwise the
        // layout's title stays.
        if (!SabianUtilities.IsStringEmpty(questionnaireName)) {
            val actionBar = supportActionBar
            actionBar?.title = questionnaireName
        }

        // A fresh survey object is created on every call, replacing any earlier one.
        this.survey = SabianSurvey()
        this.survey!!.ID = java.lang.Long.parseLong(questionnaireID)
        this.survey!!.name = questionnaireName
        this.survey!!.showRespondent = showRespondent

        return true
    }

    private fun initLocationDetails() {

        onLocationChangeListener = this

        startLocationUpdater()
    }

    override fun onLocationChange(latitude: Double, longitude: Double) {
        // The coordinates are stored through DrarifenHelper and logged; nothing else in this
        // activity reads them.
        DrarifenHelper.storeCurrentCoordinates(latitude, longitude)

        val message = String.format("QuestionnaireActivity : New coordinates found for questions activity as %s and %s", "" + latitude.toString(), "" + longitude.toString())
        SabianUtilities.WriteLog(message)
    }

    override fun onLocationFailed(e: Exception?) {
        SabianUtilities.WriteLog("QuestionnaireActivity : Failed to get location " + e!!.message)
    }

    override fun onLocationDecoded(location: String) {
        // The explicit super<...> form calls the interface's default body, because the class also
        // has a superclass.
        super<LocationTrackActivity.OnLocationListener>.onLocationDecoded(location)
    }

    override fun onLocationDecodeFailed(e: Exception?) {
        super<LocationTrackActivity.OnLocationListener>.onLocationDecodeFailed(e)
    }

    /**
     * Colours are applied once when the toast is created. Each call then sets the text,
     * "Validating" by default, and shows it.
     */
    private fun showValidationLoader(message: String = "Validating") {
        if (validationLoader == null) {
            val context = this
            validationLoader = LoadToast(context)
            validationLoader!!.setBackgroundColor(ContextCompat.getColor(context, R.color.uwanjani_wall_color))
            validationLoader!!.setTextColor(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
            validationLoader!!.setProgressColor(ContextCompat.getColor(context, R.color.uwanjani_theme_color))

        }
        validationLoader!!.setText(message)
        validationLoader!!.show()
    }

    /**
     * Ends the toast with its success or error animation; the null-safe call does nothing if the
     * toast was never created.
     */
    private fun hideValidationLoader(isSuccess: Boolean = true) {
        if (!isSuccess)
            validationLoader?.error()
        else
            validationLoader?.success()
    }

    /**
     * Only a successful submission sets RESULT_OK. Every other exit finishes without setting a
     * result, so the caller receives Android's default RESULT_CANCELED.
     */
    private fun finalize(isSuccess: Boolean = true) {
        if (isSuccess) setResult(Activity.RESULT_OK)
        finish()
    }
}
