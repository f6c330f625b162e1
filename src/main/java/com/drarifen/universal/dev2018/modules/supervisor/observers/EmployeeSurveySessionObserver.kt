/*
 * Sits on survey-load broadcasts and ties a survey session to one employee. Before a survey loads
 * it blocks the load and shows an employee picker. The pick is stored in EmployeeSessionHelper,
 * its user ID is put in the start intent, and the survey is reopened. After the load it fills the
 * employee question from the session employee and disables that question. payload and context are
 * reset on each update call, while pickedSurveyID lives in the companion and is shared by every
 * instance.
 */
package com.drarifen.universal.dev2018.modules.supervisor.observers

import android.content.Context

import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.drarifen.universal.dev2018.broadcasters.ActionSurveyLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse
import com.drarifen.universal.dev2018.modules.supervisor.Supervisor
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.EmployeeItem
import com.drarifen.universal.dev2018.modules.supervisor.helpers.EmployeeSessionHelper
import com.drarifen.universal.dev2018.modules.supervisor.modals.EmployeesModal
import com.drarifen.universal.dev2018.structures.SabianEmployee
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

class EmployeeSurveySessionObserver : SabianObserver() {
    private lateinit var payload: ActionSurveyLoad.Payload
    private var context: Context? = null

    override fun update(o: Observable?, arg: Any?) {
        // The cast assumes only ActionSurveyLoad notifies this observer; any other Observable
        // throws ClassCastException.
        payload = (o as ActionSurveyLoad).payload

        this.context = payload.context

        // Load type 0 runs before the survey loads, 1 after it has loaded
        val actions = hashMapOf(
            ActionSurveyLoad.ACTION_BEFORE_LOAD to fun() { this.handleBeforeLoad() },
            ActionSurveyLoad.ACTION_AFTER_LOAD to fun() { this.handleAfterLoad() }
        )

        // A load type that is neither of the two mapped keys finds no entry, so nothing runs.
        actions[payload.loadType]?.let { it() }
    }

    private fun handleBeforeLoad() {
        // If another observer has already stopped the load, no picker is shown.
        if (!payload.isCanProceed) return

        this.context = payload.context
        val survey = payload.survey!!
        // On the reopen that follows a pick the IDs match, so the load goes ahead without asking
        // again.
        if (pickedSurveyID == survey.ID) return

        // Declared before the modal is built so the click lambda can dismiss the modal it belongs
        // to.
        var modalRef: EmployeesModal? = null
        modalRef = EmployeesModal(context!!, survey).setTitle("Select Employee")
            .setActivity(payload.activity)
            .setOnClickItem { obj: EmployeeItem ->
                val c = obj.employee
                EmployeeSessionHelper.init(context!!)
                EmployeeSessionHelper.setCurrentEmployee(c!!)
                // If startIntent is null, the user ID is not passed on, but the survey is still
                // opened.
                payload.startIntent?.putExtra(CURRENT_EMPLOYEE_SESSION_INTENT, c.userID)
                // Set before openSurvey so the before-load pass of the reopened survey returns at
                // the ID check.
                pickedSurveyID = survey.ID
                (payload.activity as SurveysActivity).openSurvey(
                    payload.survey!!, payload.startIntent, true
                )
                modalRef?.dismiss()
            }
        modalRef.show()
        // Stops the current load; the survey opens only through an item click.
        payload.isCanProceed = false

    }

    private fun handleAfterLoad() {
        // Cleared before the proceed check, even for a blocked load, so the next open of the same
        // survey asks for an employee again.
        pickedSurveyID = null
        if (!payload.isCanProceed) return
        EmployeeSessionHelper.init(payload.context)

        val employee = EmployeeSessionHelper.getCurrentEmployee()
        // With no employee in the session, the questions are left untouched.
        if (employee != null) assignQuestionsToEmployeeDetails(employee)
    }

    private fun assignQuestionsToEmployeeDetails(employee: SabianEmployee) {
        Supervisor.Questions.init(context!!)

        SabianUtilities.WriteLog("SUPR : Using single criteria to load question list")
        val foundQuestion =
            Supervisor.Questions.getEmployeeQuestion(payload.loadedQuestions!!)

        // With no matching question, nothing is disabled or answered.
        if (foundQuestion == null) return
        // A null description leaves the question enabled and unanswered.
        employee.description?.let {
            foundQuestion.isEnabled = false
            assignQuestionToClientAttribute(foundQuestion, it)
        }
    }

    private fun assignQuestionToClientAttribute(
        question: DrarifenSurveyQuestion,
        attribute: String
    ) {
        // An existing response keeps its other fields; only its answer is overwritten.
        if (question.response == null) question.response = DrarifenSurveyResponse()
        question.response?.answer = attribute

        // indexOf finds the slot through equals, and set writes the changed question back there;
        // an index of -1 means it is not in the list, so nothing is written.
        val questionIndex = payload.loadedQuestions?.indexOf(question)
        if (questionIndex != null && questionIndex > -1) {
            payload.loadedQuestions?.set(questionIndex, question)
            SabianUtilities.WriteLog("SUPR : The question has been saved from the survey questions $attribute and id $questionIndex")
        }
    }

    /**
     * The class name is the ID, so every instance reports the same ID.
     */
    override fun getID(): String = this.javaClass.name

    companion object {
        const val CURRENT_EMPLOYEE_SESSION_INTENT = "SupervisorCurrentEmployeeSessionID"
        // The survey whose employee is picked; it is reopened through the other survey-load observers (a retailer
        // pick of the MTN module) without asking again, until its questions load.
        private var pickedSurveyID: Long? = null
    }
}
