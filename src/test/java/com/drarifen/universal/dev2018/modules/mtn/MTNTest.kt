package com.drarifen.universal.dev2018.modules.mtn

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.modules.ModuleFlow
import com.drarifen.universal.dev2018.modules.mtn.helpers.MTNHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The retail survey "Retailer Registration" (104) of the agent, who holds the MTN module (and the supervisor one). */
@RunWith(RobolectricTestRunner::class)
class MTNTest {

    private fun retailers() = MTNHelper.init(StandIn.app()).let { MTNHelper.getCustomers(true) }

    /** Opens the retail survey (from home, or again from the surveys screen) as the agent for themself, as a retailer of [type] (existing: the one named [retailer]). */
    private fun openRetailSurvey(home: Activity, type: String, retailer: String? = null): SurveysActivity {
        val surveys = if (home is SurveysActivity) home.also { ModuleFlow.click(it.findViewById(R.id.lst_Surveys), "Retailer Registration") }
                else ModuleFlow.openSurvey(home, "Retailer Registration")
        // the supervisor module asks for the employee too, before or after the retailer
        val steps = mutableListOf("Select Employee" to "agent@demo.example", "Select Type" to type)
        if (retailer != null) steps.add(retailer to retailer)
        while (steps.isNotEmpty()) {
            StandIn.waitFor("a choice") { steps.any { ModuleFlow.dialog(it.first) != null } }
            val step = steps.first { ModuleFlow.dialog(it.first) != null }
            ModuleFlow.tap(step.second)
            steps.remove(step)
        }
        return surveys
    }

    @Test
    fun refusesARetailerWhosePhoneIsHeld() {
        val home = ModuleFlow.home { retailers().any { it.contacts == "0733000001" } }
        val held = StandIn.server.mtnCustomers().size
        openRetailSurvey(home, "New")
        val survey = ModuleFlow.survey()
        ModuleFlow.answer(survey, "Full name", "Another Njoroge")
        ModuleFlow.answer(survey, "Contact number", "0733000001")
        ModuleFlow.submit(survey)

        StandIn.waitFor("the refusal") { ModuleFlow.dialog("Records already exist") != null }
        assertEquals(held, StandIn.server.mtnCustomers().size)
    }

    @Test
    fun registersARetailerThenUpdatesItThroughTheSameSurvey() {
        val home = ModuleFlow.home { retailers().isNotEmpty() }
        fun held() = StandIn.server.mtnCustomers().filter { it["Contacts"] == "0744000002" }
        val surveys = openRetailSurvey(home, "New")
        var survey = ModuleFlow.survey()
        ModuleFlow.answer(survey, "Full name", "Amina Wanjiru")
        ModuleFlow.answer(survey, "Contact number", "0744000002")
        ModuleFlow.answer(survey, "Device tag", "TAG-0002")
        ModuleFlow.submit(survey)
        StandIn.waitFor("the registration") { held().isNotEmpty() }
        ModuleFlow.tap("Ok")

        openRetailSurvey(surveys, "Existing", "Amina Wanjiru")
        survey = ModuleFlow.survey()
        val name = ModuleFlow.question(survey, "Full name").findViewById<EditText>(R.id.edt_HolderQuestionTextbox)
        assertEquals("Amina Wanjiru", name.text.toString())
        assertFalse(name.isEnabled)
        // the searchable list of a held field is locked too
        assertFalse(ModuleFlow.question(survey, "Outlet type").findViewById<ViewGroup>(R.id.btn_HolderQuestionSearchButton).getChildAt(0).isEnabled)
        ModuleFlow.answer(survey, "Device tag", "TAG-0003")
        ModuleFlow.submit(survey)
        // the held retailer now points at the report of the update, which holds the changed answer
        StandIn.waitFor("the update") { held().single().containsKey("UpdatedOn") }
        val update = StandIn.server.reports().first { (it["Respondent"] as Map<*, *>)["DBID"] == held().single()["RespondentID"] }
        assertTrue(update.toString().contains("TAG-0003"))
        assertEquals("Amina Wanjiru", held().single()["Names"])
    }
}
