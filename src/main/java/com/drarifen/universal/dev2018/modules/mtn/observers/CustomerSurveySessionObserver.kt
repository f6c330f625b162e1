/*
 * Handles survey-load broadcasts for retail surveys. Before the questions load, it stops the load
 * and shows a modal that asks whether the retailer is new or existing. The chosen handler stores
 * the current customer in CustomerSessionHelper, records the survey in pickedSurveyID and reopens
 * the survey through SurveysActivity. After the reopened load, pickedSurveyID is cleared and
 * non-media answers are reset. The current customer's stored extras and attributes are then
 * written into the loaded questions. For existing customers, the only questions left enabled are
 * those whose titles contain a must-fill keyword.
 */
package com.drarifen.universal.dev2018.modules.mtn.observers

import android.content.Context
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.drarifen.universal.dev2018.broadcasters.ActionSurveyLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modals.SabianListModal
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse
import com.drarifen.universal.dev2018.modules.mtn.MTN
import com.drarifen.universal.dev2018.modules.mtn.helpers.CustomerSessionHelper
import com.drarifen.universal.dev2018.modules.mtn.modals.ModalCustomer
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.modules.toyota.structures.QuestionAnswer
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable
import java.util.regex.Pattern

class CustomerSurveySessionObserver: SabianObserver()
{
    companion object
    {
        // Intent extra key under which openCustomer puts the picked existing customer's ID on the
        // survey's start intent.
        const val CURRENT_CLIENT_SESSION_INTENT = "MTNCurrentClientSessionID"
        // The survey whose retailer is picked; it is reopened through the other survey-load observers (an employee
        // pick of the supervisor module) without asking again, until its questions load.
        private var pickedSurveyID: Long? = null
    }

    /**
     * context and payload are replaced on every update, and the private helpers read them with !!,
     * so they only hold values once update has run.
     */
    private var context: Context? = null
    private var payload: ActionSurveyLoad.Payload? = null
    /**
     * While true, handleAfterLoad clears every non-media response before any customer values are
     * applied, so only the current customer's values end up prefilled.
     */
    private var resetAllQuestions = true


    override fun update(o: Observable?, arg: Any?)
    {
        // A ClassCastException is thrown if the observable is not an ActionSurveyLoad.
        payload = (o as ActionSurveyLoad).payload
        context = payload!!.context
        // load type 1 runs after the questions are loaded, 0 before
        val functionMap = HashMap<Int, () -> Any>()
        functionMap[1] = { handleAfterLoad() }
        functionMap[0] = { handleBeforeLoad() }
        // A loadType other than 0 or 1 has no entry, so the lookup gives null and nothing runs.
        functionMap[payload!!.loadType]?.invoke()
    }


    private fun handleBeforeLoad()
    {
        // If the load was already stopped, it is left alone and no modal is shown.
        if (!payload!!.isCanProceed)
        {
            return
        }
        context = payload!!.context
        //check for MTN modal and open as necessary
        val survey = payload!!.survey
        if (!MTN.Surveys.isARetailSurvey(context!!, survey))
        {
            SabianUtilities.WriteLog("Acme : The survey ID ${survey.name} with ID ${survey.ID} is not among the questions that require retail")
            return
        }
        // A survey just reopened by one of the handlers matches here, so the retailer question is
        // not asked a second time.
        if (pickedSurveyID == survey.ID) return

        // Each list item carries its handler as its value, and selecting an item passes the
        // current payload to that handler's load.
        val modal = SabianListModal(context!!)
                .addListItem(SabianListModal.ListItem(101L, "New").setValue(NewCustomerHandler()))
                .addListItem(SabianListModal.ListItem(102L, "Existing").setValue(ExistingCustomersHandler()))
                .setEnableSearch(false)
                .setTitle("Select Type of Retailer")
                .setOnListItemSelectedListener(object : SabianListModal.OnListItemSelectedListener
                {
                    override fun onSelect(item: SabianListModal.ListItem, modal: SabianListModal)
                    {
                        (item.value as ISurveyLoadHandler).load(payload!!)
                    }
                })
        modal.show()
        // Stopping the load here means the survey only opens once a handler calls openSurvey.
        payload!!.isCanProceed = false

    }


    private fun handleAfterLoad()
    {
        // The ID is cleared before any checks, even when the load is blocked, so the next fresh
        // load of the same survey shows the modal again.
        pickedSurveyID = null
        if (!payload!!.isCanProceed)
        {
            return
        }

        if (!MTN.Surveys.isARetailSurvey(payload!!.context, payload!!.survey))
        {
            return
        }

        // The helper is initialised with the context before the current customer is read.
        CustomerSessionHelper.init(payload!!.context)
        val currentClient = CustomerSessionHelper.getCurrentCustomer()
        if (resetAllQuestions)
        {
            payload!!.loadedQuestions.forEach {
                if (!it.isMedia)
                {
                    it.response = DrarifenSurveyResponse()
                }
            }
        }
        // With no current customer, the questions keep the blank responses set above.
        if (currentClient != null)
        {
            assignQuestionsToClientDetails(currentClient)
        }
    }


    private interface ISurveyLoadHandler
    {
        fun load(payload: ActionSurveyLoad.Payload)
    }


    private class NewCustomerHandler : ISurveyLoadHandler
    {
        private lateinit var context: Context
        private lateinit var payload: ActionSurveyLoad.Payload


        override fun load(payload: ActionSurveyLoad.Payload)
        {
            this.payload = payload
            this.context = payload.context
            CustomerSessionHelper.init(context)
            // pickedSurveyID is set before openSurvey so that the reopened load's before-load step
            // skips the modal.
            CustomerSessionHelper.newCustomer().setNew() // set the client as a new session inside the container
            pickedSurveyID = payload.survey.ID
            (payload.activity as SurveysActivity).openSurvey(payload.survey, payload.startIntent, true)
        }
    }


    private class ExistingCustomersHandler : ISurveyLoadHandler
    {
        private lateinit var context: Context
        private lateinit var payload: ActionSurveyLoad.Payload


        override fun load(payload: ActionSurveyLoad.Payload)
        {
            this.payload = payload
            this.context = payload.context

            var modal: ModalCustomer? = null
            // The modal is declared first as a nullable var so the click lambda can refer to it
            // and dismiss it.
            modal = ModalCustomer(context, payload.survey)
                    .setTitle("Select Retailer")
                    .setActivity(payload.activity)
                    .setOnClickItem { item ->
                        if (openCustomer(item.customer))
                        {
                            modal?.dismiss()
                        }
                    }
            modal.show()
        }


        // Returns true only when the customer passes the bounds check; on false the modal stays
        // open so another retailer can be picked.
        private fun openCustomer(customer: MTNCustomer) : Boolean
        {
            if (userIsWithinBounds(customer))
            {
                CustomerSessionHelper.init(context)
                customer.setExisting()
                CustomerSessionHelper.setCurrentCustomer(customer) // set the client as a new session inside the container
                // When startIntent is null, the customer ID extra is not added.
                payload.startIntent?.putExtra(CURRENT_CLIENT_SESSION_INTENT, customer.ID)
                pickedSurveyID = payload.survey.ID
                (payload.activity as SurveysActivity).openSurvey(payload.survey, payload.startIntent, true)
                return true
            }
            return false
        }


        // A customer bound to the user passes at once; otherwise an alert with the distance is
        // shown and false is returned, whatever the distance is.
        private fun userIsWithinBounds(client: MTNCustomer) : Boolean
        {
            if (client.isUserBound(context))
            {
                return true
            }
            DrarifenHelper.initPreferences(context)
            // With no stored coordinates, the distance is measured from latitude 0, longitude 0.
            var currentLat = 0.0
            var currentLng = 0.0
            val coordinates = DrarifenHelper.getCurrentCoordinates()
            if (coordinates != null)
            {
                // The !! throws if the coordinates map lacks either key.
                currentLat = coordinates["latitude"]!!
                currentLng = coordinates["longitude"]!!
            }
            var distance = client.getUserDistanceFrom(currentLat, currentLng)
            var unitString = "Kilometers"
            // Distances under one kilometre are shown in meters, for example 0.4567 km becomes
            // 456.7 Meters, while 3.14159 km is rounded to 3.14 Kilometers.
            if (distance < 1)
            {
                distance *= 1e3
                unitString = "Meters"
            }
            distance = SabianUtilities.roundOf(distance, 2, true)
            val title = context.resources.getString(R.string.mtn_client_out_of_bounds)
            val message = String.format(context.resources.getString(R.string.mtn_client_out_of_bounds_message), distance, unitString)
            SabianUtilities.showAlert(context, title, message)
            return false
        }
    }


    /**
     * Extras are applied first, then the customer's own attributes overwrite matching questions,
     * and for existing customers the must-fill pass runs last.
     */
    private fun assignQuestionsToClientDetails(client: MTNCustomer)
    {
        MTN.Questions.init(context!!)
        assignQuestionsToClientPreAnswers(client)
        SabianUtilities.WriteLog("Acme : Using single criteria to load question list")
        val questions = payload?.loadedQuestions!!
        //auto questions assignment
        MTN.Questions.getRegistrationStatusQuestion(questions)?.let {
            client.registrationStatus?.let { answer ->
                it.isEnabled = false
                assignQuestionToClientAttribute(it, answer)
            }
        }

        MTN.Questions.getNameQuestion(questions)?.let {
            client.names?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getBusinessNameQuestion(questions)?.let {
            client.businessName?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getBusinessTypeQuestion(questions)?.let {
            client.businessType?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getAddressQuestion(questions)?.let {
            client.address?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getTownQuestion(questions)?.let {
            client.town?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getContactsQuestion(questions)?.let {
            client.contacts?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getTopItQuestion(questions)?.let {
            client.topItNumber?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getMoMoQuestion(questions)?.let {
            client.momoNumber?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        MTN.Questions.getDeviceTagQuestion(questions)?.let {
            client.deviceTag?.let { answer ->
                assignQuestionToClientAttribute(it, answer)
            }
        }
        // The same contacts value also fills the existing-contacts question, which is disabled.
        MTN.Questions.getExistingContactsQuestion(questions)?.let {
            client.contacts?.let { answer ->
                it.isEnabled = false
                assignQuestionToClientAttribute(it, answer)
            }
        }

        // Each loaded question is enabled only if it is not media and its title contains some
        // must-fill keyword as a whole word, ignoring case; for example, "phone" matches "Phone
        // number" but not "Smartphones". Every other question is disabled.
        if (client.isExisting())
        {
            MTN.Questions.getMustFillQuestions()?.let {
                payload?.loadedQuestions!!.forEach { question ->
                    question.isEnabled = it.any { keyword ->
                        Pattern.compile(".*\\b$keyword\\b.*", Pattern.CASE_INSENSITIVE).matcher(question.title).matches() && !question.isMedia
                    }
                    // Enabled questions lose any answer set above, including answers taken from
                    // extras or attributes, so the must-fill fields start blank.
                    if (question.isEnabled && question.response != null)
                    {
                        question.response = DrarifenSurveyResponse()
                    }
                }
            }
        }
    }

    /**
     * Reads client.extras as a JSON array of QuestionAnswer; an empty string or unparsable JSON
     * leaves the questions unchanged.
     */
    private fun assignQuestionsToClientPreAnswers(client: MTNCustomer)
    {
        if (SabianUtilities.IsStringEmpty(client.extras))
        {
            SabianUtilities.WriteLog("Acme : No extras found for customer")
            return
        }
        SabianUtilities.WriteLog("Acme : Using extras to load question list")
        val extras : Array<QuestionAnswer?> = try
        {
            SabianUtilities.GetStandardGson().fromJson(client.extras, Array<QuestionAnswer?>::class.java)
        }
        catch (e : Exception)
        {
            SabianUtilities.WriteLog("Acme : Could not lod out extras ${e.message}")
            return
        }
        payload?.loadedQuestions?.forEach { question ->
            if (!question.isMedia)
            {
                val matchingExtras = ArrayList<QuestionAnswer?>()
                extras.forEach { extra ->
                    if (Pattern.compile(".*" + SabianUtilities.escapeSpecialRegexChars(question.title) + ".*", Pattern.CASE_INSENSITIVE).matcher(extra?.title!!).matches()) // contains
                    {
                        matchingExtras.add(extra)
                    }
                }
                if (matchingExtras.isNotEmpty())
                {
                    // When several extras match, each overwrites the answer in turn, so the last
                    // match wins.
                    matchingExtras.forEach { extra ->
                        if (question.response == null)
                        {
                            question.response = DrarifenSurveyResponse()
                        }
                        question.response!!.answer = extra!!.answer
                        // Sub-questions are matched the same way against the extra's subs, by
                        // containment of the sub-question title.
                        if (question.hasSubQuestions() && extra.isSub)
                        {
                            question.subQuestions!!.forEach { subQuestion ->
                                val matchingSubExtras = extra.subs.filter { subExtra ->
                                    Pattern.compile(".*" + SabianUtilities.escapeSpecialRegexChars(subQuestion.title) + ".*", Pattern.CASE_INSENSITIVE).matcher(subExtra.title).matches()
                                }
                                matchingSubExtras.forEach { matchingSubExtra ->
                                    if (subQuestion.response == null)
                                    {
                                        subQuestion.response = DrarifenSurveyResponse()
                                    }
                                    subQuestion.response!!.answer = matchingSubExtra.answer
                                    val index = question.subQuestions!!.indexOf(subQuestion)
                                    if (index > -1)
                                    {
                                        question.subQuestions?.set(index, subQuestion)
                                    }
                                }
                            }
                        }
                    }
                    // The updated question is written back at its own index in the loaded list.
                    val order = payload?.loadedQuestions?.indexOf(question)
                    if (order != null && order > -1)
                    {
                        payload?.loadedQuestions?.set(order, question)
                        SabianUtilities.WriteLog("The extra question ${question.title} has been saved from the survey questions with answer ${question.response}")
                    }
                }
            }
        }
    }


    /**
     * Creates a response when none exists, then overwrites its answer with the customer's value.
     */
    private fun assignQuestionToClientAttribute(question: DrarifenSurveyQuestion, value: String)
    {
        if (question.response == null)
        {
            question.response = DrarifenSurveyResponse()
        }
        question.response!!.answer = value
        val order = payload?.loadedQuestions?.indexOf(question)
        if (order != null && order > -1)
        {
            payload?.loadedQuestions?.set(order, question)
            SabianUtilities.WriteLog("The question has been saved from the survey questions $value and id $order")
        }
    }


    /**
     * The observer's ID is its class's fully qualified name.
     */
    override fun getID(): String
    {
        return this::class.java.name
    }
}
