/*
 * Checks a supervisor acting for an employee. A survey opened from home after picking the employee
 * has the employee field filled in and locked, and the submitted report carries it. A check-in
 * made through the attendance modal sends an attendance record for that employee. Home is waited
 * on until SupervisorHelper holds the employee whose user id is "2".
 */
package com.drarifen.universal.dev2018.modules.supervisor

import android.widget.EditText
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.modules.ModuleFlow
import com.drarifen.universal.dev2018.modules.supervisor.SupervisorHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A supervisor (agent) acts for the employee Brian Mutua (UserID 2, ID number 23456789). */
@RunWith(RobolectricTestRunner::class)
class SupervisorTest {

    /**
     * let { true } ignores init's result, so the && always goes on to look for the employee after
     * init.
     */
    private fun employeesLoaded() = SupervisorHelper.init(StandIn.app()).let { true } && SupervisorHelper.getEmployees().any { it.userID == "2" }

    @Test
    fun fillsASurveyForAnEmployee() {
        val home = ModuleFlow.home { employeesLoaded() }
        // The report count before submitting lets the wait detect the new report.
        val before = StandIn.server.reports().size
        ModuleFlow.openSurvey(home, "Outlet Visit")
        ModuleFlow.tap("Brian Mutua")

        val survey = ModuleFlow.survey()
        val employee = ModuleFlow.question(survey, "Employee").findViewById<EditText>(R.id.edt_HolderQuestionTextbox)
        // The field joins the employee's name and ID number with " - " and cannot be edited.
        assertEquals("Brian Mutua - 23456789", employee.text.toString())
        assertFalse(employee.isEnabled)
        ModuleFlow.answer(survey, "Respondent Name", "Kamau")
        ModuleFlow.answer(survey, "Outlet name", "Kamau Kiosk")
        ModuleFlow.submit(survey)

        StandIn.waitFor("the report") { StandIn.server.reports().size > before }
        assertTrue(StandIn.server.reports().last().toString().contains("Brian Mutua - 23456789"))
    }

    @Test
    fun checksInAnEmployee() {
        val home = ModuleFlow.home { employeesLoaded() }
        ModuleFlow.click(home.window.decorView, "Check In")
        ModuleFlow.tap("Employee : ")
        ModuleFlow.tap("Brian Mutua")
        StandIn.waitFor("the attendance modal") { ModuleFlow.dialog("Employee : Brian") != null }
        val before = StandIn.server.attendance().size
        // The press is made inside the modal's own window, so the modal's "Check In" is used
        // rather than home's.
        ModuleFlow.press(ModuleFlow.dialog("Employee : Brian")!!.window!!.decorView, "Check In")

        StandIn.waitFor("the check in") { StandIn.server.attendance().size > before }
        val sent = StandIn.server.attendance().last()
        // Values are read as Number and widened to Long, so the check holds whichever numeric type
        // the record was decoded into; EmployeeID must match the chosen employee's user id.
        assertEquals(2L, (sent["EmployeeID"] as Number).toLong())
        assertEquals(1L, (sent["Type"] as Number).toLong())
    }
}
