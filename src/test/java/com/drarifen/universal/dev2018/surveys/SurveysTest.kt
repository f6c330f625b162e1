/*
 * Every test reaches the survey through outletVisit(): surveysList() logs in with field and
 * field2, follows home's Reports entry and waits for the assigned list to fill, then the first
 * entry is opened and must be Outlet Visit. Answers are typed by locating a question's row by its
 * title, inside the question list or inside a dialog's views. fillAndSubmit() gives the two
 * answers most tests need and confirms through the preview dialog. Outcomes are read from
 * StandIn.server's reports, from the table of queued questions or from texts on screen, each
 * reached through StandIn.waitFor because loading and sending finish later.
 */
package com.drarifen.universal.dev2018.surveys

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.clickIn
import com.drarifen.universal.dev2018.texts
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.SingleSurveyActivity
import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.drarifen.universal.dev2018.database.DrarifenDBHelper

/** Reports: home → the Reports menu → the assigned list → one survey → answer → submit. */
@RunWith(RobolectricTestRunner::class)
class SurveysTest {

    private fun surveysList(): SurveysActivity {
        StandIn.app()
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn("field", "field2")).setup().get()
        clickIn(home.findViewById(R.id.rcl_HorizontalLayout), "Reports")
        val intent = StandIn.nextStarted()
        assertEquals(SurveysActivity::class.java.name, intent.component?.className)
        val list = Robolectric.buildActivity(SurveysActivity::class.java, intent).setup().get()
        // A list with no adapter yet counts as empty, so the wait goes on until at least one
        // survey is listed.
        StandIn.waitFor("the surveys list") { list.findViewById<ListView>(R.id.lst_Surveys).adapter?.count ?: 0 > 0 }
        return list
    }

    private fun outletVisit(): SingleSurveyActivity {
        val list = surveysList()
        val lst = list.findViewById<ListView>(R.id.lst_Surveys)
        // The click passes row 0's own view, so the first listed survey opens; its intent names it
        // under QuestionnaireName.
        lst.performItemClick(lst.adapter.getView(0, null, lst), 0, 0)
        val intent = StandIn.nextStarted()
        assertEquals("Outlet Visit", intent.getStringExtra("QuestionnaireName"))
        val survey = Robolectric.buildActivity(SingleSurveyActivity::class.java, intent).setup().get()
        StandIn.waitFor("the questions") { texts(survey).any { it.contains("Outlet name") } }
        return survey
    }

    private fun answer(survey: Activity, title: String, text: String) = answer(survey.findViewById<View>(R.id.rcl_Questions), title, text)

    private fun answer(root: View, title: String, text: String) {
        // Searching within the found row reaches that question's own text box, not the first one
        // on the form.
        val box = question(root, title).findViewById<EditText>(R.id.edt_HolderQuestionTextbox)
        box.setText(text)
    }

    private fun question(survey: Activity, title: String) = question(survey.findViewById<View>(R.id.rcl_Questions), title)

    private fun question(root: View, title: String): View {
        var container = root as ViewGroup
        // Wrapper layouts are stepped through while the container holds a single child with more
        // than two texts, stopping where each child is one question; a list wrapped in one layout
        // holding twenty questions yields that layout, while a lone child with two texts is kept
        // as a question.
        while (container.childCount == 1 && texts(container.getChildAt(0)).size > 2) container = container.getChildAt(0) as ViewGroup
        // The title is matched by containment, so a title carrying extra marks still matches;
        // first() throws when no question has it.
        return (0 until container.childCount).map { container.getChildAt(it) }
                .first { q -> texts(q).any { it.contains(title) } }
    }

    @Test
    fun theAssignedSurveysListLoadsFromTheStandIn() {
        val list = surveysList()
        assertTrue(texts(list).contains("Outlet Visit"))
    }

    private fun fillAndSubmit(survey: SingleSurveyActivity, outlet: String) {
        answer(survey, "Respondent Name", "Juma")
        answer(survey, "Outlet name", outlet)
        survey.findViewById<View>(R.id.btn_SubmitSurvey).performClick()
        // Submitting opens a preview dialog; its Submit button is what sends or queues the
        // answers.
        StandIn.waitFor("the preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickIn(ShadowDialog.getLatestDialog().window!!.decorView, "Submit")
    }

    @Test
    fun withNoNetworkTheSubmittedSurveyIsQueued() {
        val survey = outletVisit()
        // A null active network makes the app see no connection, so the submission is queued
        // instead of sent.
        shadowOf(survey.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        fillAndSubmit(survey, "Offline Duka")
        StandIn.waitFor("the saved alert") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }?.contains("Data has been saved offline successfully") == true }
        // The queue is read straight from the database; the test expects Outlet Visit's answers
        // under QuestionnaireID 101, stored as text that includes the outlet's name.
        val queued = DrarifenDBHelper.getSdb().readableDatabase
                .rawQuery("SELECT QuestionsData FROM Dev2018_QueuedQuestions WHERE QuestionnaireID=?", arrayOf("101"))
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertTrue(queued.any { it.contains("Offline Duka") })
        // The report must also not have reached the server.
        assertTrue(StandIn.server.reports().none { it.toString().contains("Offline Duka") })
    }

    @Test
    fun aRequiredQuestionLeftEmptyIsRefusedWithItsMessage() {
        val survey = outletVisit()
        answer(survey, "Respondent Name", "Juma")
        survey.findViewById<View>(R.id.btn_SubmitSurvey).performClick()
        StandIn.waitFor("the refusal") { texts(survey).contains("Please provide answer for Outlet name") }
        // isShowing != true also holds when no dialog exists at all, so either no preview or a
        // closed one passes.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun answersInTheWrongFormatAreRefusedWithTheirMessages() {
        val survey = outletVisit()
        answer(survey, "Respondent Name", "Juma")
        answer(survey, "Outlet name", "Format Outlet")
        // Each row destructures into title, wrong answer, right answer and message; the wrong
        // answer is fixed before the next row, so each refusal can only come from that row's
        // field.
        for ((title, wrong, right, message) in listOf(
                listOf("Owner email", "juma@", "juma@demo.example", "Please provide a valid email address"),
                listOf("Owner phone", "0812", "0712000111", "Please provide a valid phone number"),
                listOf("Owner first name", "Juma2", "Juma", "Answer must not contain numbers or special characters"))) {
            answer(survey, title, wrong)
            survey.findViewById<View>(R.id.btn_SubmitSurvey).performClick()
            StandIn.waitFor(message) { texts(survey).contains(message) }
            assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
            answer(survey, title, right)
        }
        // With every format fixed, the submit now reaches the preview.
        survey.findViewById<View>(R.id.btn_SubmitSurvey).performClick()
        StandIn.waitFor("the preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun aUniqueAnswerOnceSubmittedIsRefusedTheNextTime() {
        val survey = outletVisit()
        // The phone is answered before fillAndSubmit, which leaves it alone, so the first report
        // carries 0712000999.
        answer(survey, "Owner phone", "0712000999")
        fillAndSubmit(survey, "Unique Outlet")
        StandIn.waitFor("the report") { StandIn.server.reports().any { it.toString().contains("Unique Outlet") } }
        // Waiting for the report first lets the second form's uniqueness check see it; the same
        // intent builds a fresh form for the same survey.
        val again = Robolectric.buildActivity(SingleSurveyActivity::class.java, survey.intent).setup().get()
        StandIn.waitFor("the questions") { texts(again).any { it.contains("Outlet name") } }
        answer(again, "Respondent Name", "Juma")
        answer(again, "Outlet name", "Unique Outlet 2")
        answer(again, "Owner phone", "0712000999")
        again.findViewById<View>(R.id.btn_SubmitSurvey).performClick()
        StandIn.waitFor("the refusal") { texts(again).contains("Answer for Owner phone already exists") }
    }

    @Test
    fun aSubQuestionsAnswersGoIntoTheSubmittedReport() {
        val survey = outletVisit()
        // The Answer button of Competitor prices opens its sub questions in a dialog, answered and
        // saved there before the main survey is submitted.
        clickIn(question(survey, "Competitor prices"), "Answer")
        StandIn.waitFor("the sub questions") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val modal = ShadowDialog.getLatestDialog().window!!.decorView
        answer(modal, "Brand", "Safaricom")
        clickIn(modal, "Save Details")
        fillAndSubmit(survey, "Sub Outlet")
        StandIn.waitFor("the report") { StandIn.server.reports().any { it.toString().contains("Sub Outlet") } }
        assertTrue(StandIn.server.reports().first { it.toString().contains("Sub Outlet") }.toString().contains("Safaricom"))
    }

    @Test
    fun eachLoopEntryAddedGoesIntoTheSubmittedReport() {
        val survey = outletVisit()
        for ((plate, make) in listOf("KAA 111A" to "Toyota", "KBB 222B" to "Isuzu")) {
            clickIn(question(survey, "Vehicles"), "Add")
            StandIn.waitFor("the loop form") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }?.any { it.contains("Plate number") } == true }
            val modal = ShadowDialog.getLatestDialog().window!!.decorView
            // Answers are looked up inside the loop form's body, so only the entry being added is
            // searched; Cancel then closes the form for the next entry.
            answer(modal.findViewById<View>(R.id.ll_HolderLoopModalBody), "Plate number", plate)
            answer(modal.findViewById<View>(R.id.ll_HolderLoopModalBody), "Vehicle make", make)
            clickIn(modal, "Save Details")
            clickIn(modal, "Cancel")
        }
        fillAndSubmit(survey, "Loop Outlet")
        StandIn.waitFor("the report") { StandIn.server.reports().any { it.toString().contains("Loop Outlet") } }
        @Suppress("UNCHECKED_CAST")
        val loop = ((StandIn.server.reports().first { it.toString().contains("Loop Outlet") }["Respondent"] as Map<String, Any?>)["surveys"] as List<Map<String, Any?>>)
                .first { (it["QuestionID"] as Number).toLong() == 1018L }["subAnswer"].toString()
        assertTrue(listOf("KAA 111A", "Toyota", "KBB 222B", "Isuzu").all { loop.contains(it) })
    }

    @Test
    fun answersOfEveryTypeReachTheSubmittedReport() {
        val survey = outletVisit()
        answer(survey, "Comments", "Busy corner shop")
        answer(survey, "Staff count", "3")
        // Position 1 is the second choice, expected back as Supermarket under 1002.
        question(survey, "Outlet category").findViewById<Spinner>(R.id.spn_HolderQuestionChoices).setSelection(1)
        clickIn(question(survey, "Stock available"), "Airtime")
        // Both ticked choices come back as one answer joined by a comma: Airtime,SIM cards.
        clickIn(question(survey, "Stock available"), "SIM cards")
        clickIn(question(survey, "Was the owner present?"), "Yes")
        clickIn(question(survey, "Visit date"), "Select Date")
        StandIn.waitFor("the date picker") { survey.fragmentManager.findFragmentByTag("Dev2018_DatePicker") != null }
        val picker = survey.fragmentManager.findFragmentByTag("Dev2018_DatePicker") as DatePickerDialog
        // The month is counted from zero, so (2024, 2, 5) is 5 March and must be sent as
        // 2024-03-05 under 1007.
        picker.onDayOfMonthSelected(2024, 2, 5)
        clickIn(picker.dialog.window!!.decorView, "OK")
        fillAndSubmit(survey, "Typed Outlet")
        StandIn.waitFor("the report") { StandIn.server.reports().any { it.toString().contains("Typed Outlet") } }
        val report = StandIn.server.reports().first { it.toString().contains("Typed Outlet") }
        assertEquals("Juma", report["RespondentName"])
        @Suppress("UNCHECKED_CAST")
        val sent = ((report["Respondent"] as Map<String, Any?>)["surveys"] as List<Map<String, Any?>>)
                .associate { (it["QuestionID"] as Number).toLong() to it["answer"] }
        assertEquals("Typed Outlet", sent[1001L])
        assertEquals("Supermarket", sent[1002L])
        assertEquals("Airtime,SIM cards", sent[1004L])
        assertEquals("Yes", sent[1005L])
        assertEquals("2024-03-05", sent[1007L])
        assertEquals("Busy corner shop", sent[1009L])
        assertEquals("3", sent[1014L])
    }

    @Test
    fun theOwnersAbsenceSkipsTheVisitDate() {
        val survey = outletVisit()
        // Answering No must hide Visit date, and Yes must bring it back.
        clickIn(question(survey, "Was the owner present?"), "No")
        assertTrue(texts(survey).none { it.contains("Visit date") })
        clickIn(question(survey, "Was the owner present?"), "Yes")
        assertTrue(texts(survey).any { it.contains("Visit date") })
    }
}
