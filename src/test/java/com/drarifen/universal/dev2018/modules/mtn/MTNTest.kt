package com.drarifen.universal.dev2018.modules.mtn

import android.app.Activity
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.modules.ModuleFlow
import com.drarifen.universal.dev2018.modules.mtn.helpers.MTNHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The retail survey "Retailer Registration" (104) of the agent, who holds the MTN module (and the supervisor one). */
@RunWith(RobolectricTestRunner::class)
class MTNTest {

    private fun retailers() = MTNHelper.init(StandIn.app()).let { MTNHelper.getCustomers(true) }

    /** Opens the retail survey as the agent for themself, as a retailer of [type] (existing: the one named [retailer]). */
    private fun openRetailSurvey(home: Activity, type: String, retailer: String? = null) {
        ModuleFlow.openSurvey(home, "Retailer Registration")
        // the supervisor module asks for the employee too, before or after the retailer
        val steps = mutableListOf("Select Employee" to "agent@demo.example", "Select Type" to type)
        if (retailer != null) steps.add(retailer to retailer)
        while (steps.isNotEmpty()) {
            StandIn.waitFor("a choice") { steps.any { ModuleFlow.dialog(it.first) != null } }
            val step = steps.first { ModuleFlow.dialog(it.first) != null }
            ModuleFlow.tap(step.second)
            steps.remove(step)
        }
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
}
