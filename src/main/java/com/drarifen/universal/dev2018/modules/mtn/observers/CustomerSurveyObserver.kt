/*
 * Handles survey-submit broadcasts for retail surveys by filling the session's current customer
 * from the respondent's answers, then, depending on the payload's phase flags, checking for
 * duplicates, attaching the customer as submission parameters, or storing it. update casts the
 * observable and argument, caches them in fields, and goes on only when the payload allows
 * proceeding, the questionnaire id is a retail survey and CustomerSessionHelper has a current
 * customer. getQuestionAnswerList flattens questions and their sub-questions into QuestionAnswer
 * records, which are serialized into the customer's extras. After storing, the customer session is
 * reset, so the next submission starts a fresh one.
 */
package com.drarifen.universal.dev2018.modules.mtn.observers

import android.content.Context

import com.drarifen.universal.dev2018.broadcasters.ActionSurveySubmit
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.modules.mtn.MTN
import com.drarifen.universal.dev2018.modules.mtn.helpers.CustomerSessionHelper
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.modules.toyota.structures.QuestionAnswer
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

/**
 * MTN Customer Capture
 */
class CustomerSurveyObserver : SabianObserver() {
    private var observer: ActionSurveySubmit? = null
    private var payload: ActionSurveySubmit.Payload? = null
    private var respondent: DrarifenRespondent? = null
    private var context: Context? = null

    /**
     * Both casts throw ClassCastException if the broadcaster or argument is of another type, and
     * the four fields are overwritten on every call.
     */
    override fun update(`object`: Observable?, arg: Any?) {
        this.observer = `object` as ActionSurveySubmit
        this.payload = arg as ActionSurveySubmit.Payload
        this.respondent = payload!!.respondent
        this.context = payload!!.context

        if (!payload!!.isCanProceed) {
            return
        }

        val context= this.context!!

        respondent?.let {

            // A null or non-numeric questionnaire id, such as "12a", becomes -1 and is then
            // checked as a retail survey like any other id.
            val surveyId = it.QuestionnaireID?.toLongOrNull() ?: -1
            // The empty branch means the code goes on only for retail surveys and returns
            // otherwise.
            if(MTN.Surveys.isARetailSurvey(context, surveyId)) {}else{
                return
            }

            //Start a customer session
            CustomerSessionHelper.init(context)

            val customer: MTNCustomer? = CustomerSessionHelper.getCurrentCustomer()

            if (customer != null) {


                DrarifenHelper.getCurrentUser()
                var questions = it.questions

                //Map out each of the questions and their answers
                val questionAnswers: ArrayList<QuestionAnswer> = getQuestionAnswerList(questions)

                //Fill out customer details
                val isSettingValues = !payload!!.isBeforeSubmit || payload!!.isPreparingSubmission
                // The flags split the call into phases: isBeforeSubmit true with
                // isPreparingSubmission false is the insert phase, which only runs the duplicate
                // check; both true sets dates and location but stores nothing; isBeforeSubmit
                // false sets values and stores.
                val isReadyToStore = !payload!!.isBeforeSubmit
                val isInsertingData = payload!!.isBeforeSubmit && !payload!!.isPreparingSubmission
                val performDuplicateCheck = isInsertingData
                val customerIsNew = customer.isNew
                val customerExists = customer.isExisting

                // Only new customers take their fields from the answers, while existing customers
                // keep their values and only get the respondent id below.
                if (customerIsNew) {

                    MTN.Questions.init(context)

                    customer.names = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getRetailerNameKeySearch())
                    customer.contacts = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getContactsKeySearch())
                    customer.deviceTag = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getDeviceTagKeySearch())
                    customer.momoNumber = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getMomoKeySearch())
                    customer.topItNumber = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getTopitKeySearch())
                    customer.town = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getTownKeySearch())
                    customer.businessName = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getBusinessNameKeySearch())
                    customer.businessType = MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getBusinessTypeKeySearch())
                    customer.address= MTN.Questions.getAnswerFromQuestions(questions, MTN.Questions.getAddressKeySearch())

                    // The full flattened question and answer list is kept as JSON next to the
                    // extracted fields.
                    customer.extras = SabianUtilities.GetStandardGson().toJson(questionAnswers)

                    if (isSettingValues) {
                        customer.dateCreated = it.date
                        customer.surveyID = surveyId

                        //Fetch the latitude and longitude
                        customer.latitude = it.latitude.toDoubleOrNull() ?: 0.0
                        // Latitude or longitude text that cannot be parsed falls back to 0.0.
                        customer.longitude = it.longitude.toDoubleOrNull() ?: 0.0
                    }
                }

                // This is set for new and existing customers alike, before the submission JSON and
                // the stored record are built, so both carry it.
                customer.respondentID = it.DBID //Always set the respondent dbid


                // The SabianException leaves update, so the submission parameters, the storing and
                // the session reset below are all skipped for that call.
                if (performDuplicateCheck) {
                    if (customerIsNew) {
                        if (customer.exists()) {
                            throw SabianException("Records already exist", "The customer with the telephone number has already been captured")
                        }
                    }
                }

                // Only non-local submissions that are being prepared get the customer JSON, under
                // the key "MTNCustomer", as their submission parameters.
                if (payload!!.isPreparingSubmission && !payload!!.isLocal) {
                    val submissionParams = HashMap<String, String>()
                    val customerJson = customer.toJson()
                    submissionParams["MTNCustomer"] = customerJson
                    payload!!.submissionParams = submissionParams
                }

                if (isReadyToStore) {
                    // Storage failures are logged and swallowed, so the offline queueing and the
                    // session reset still run.
                    try {
                        //Save the customer or update the customer
                        if (customerIsNew) {
                            // A new customer whose ID is -1 takes the negated respondent id; for
                            // example, respondentID 57 gives ID -57.
                            if(customer.ID==-1L){ customer.ID= customer.respondentID*-1 }
                            customer.create(true)
                        }

                        if (customerExists) {
                            customer.update()
                        }

                    } catch (ex: Exception) {
                        SabianUtilities.WriteLog("MTN : Could not store customer offline ${ex.message}")
                        ex.printStackTrace()
                    }

                    // Local payloads also queue the customer as an offline action named
                    // "MTNCustomer".
                    if (payload!!.isLocal) {
                        DrarifenOfflineHelper.init(context)
                        DrarifenOfflineHelper.addOfflineAction(context, "MTNCustomer", customer)

                        SabianUtilities.WriteLog("MTN Saved offline customer")

                    }

                    //End a customer session
                    CustomerSessionHelper.reset()
                }
            }
        }
    }

    /**
     * A question or sub-question with no response gets an empty answer, and sub-questions are
     * flattened only one level deep; an empty question list gives an empty result.
     */
    private fun getQuestionAnswerList(questions: ArrayList<DrarifenSurveyQuestion>): ArrayList<QuestionAnswer> {
        val allQAs = ArrayList<QuestionAnswer>()
        for (q in questions) {
            val qa = QuestionAnswer()
            qa.title = q.title
            qa.answer = q.response?.answer ?: ""

            if (q.hasSubQuestions()) {
                val subAnwsers = ArrayList<QuestionAnswer>()
                for (sq in q.subQuestions) {
                    val sqa = QuestionAnswer()
                    sqa.title = sq.title
                    sqa.answer = sq.response?.answer ?: ""
                    subAnwsers.add(sqa)
                }
                qa.isSub = true
                qa.subs = subAnwsers.toTypedArray()
            }
            allQAs.add(qa)
        }

        return allQAs
    }

    /**
     * The class name serves as this observer's identifier.
     */
    override fun getID(): String {
        return javaClass.name
    }

}
