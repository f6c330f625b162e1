/*
 * Walks from home to the history screens, building each hop from StandIn.nextStarted. The data
 * arrives asynchronously, so the tests wait on both the rendered texts and the activity's history
 * field. One test picks a start date in the date picker and reads the attendance counts. The other
 * first posts a report to StandIn.server's questions endpoint, so today's history has a report to
 * open.
 */
package com.drarifen.universal.dev2018.history

import android.view.View
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.click
import com.drarifen.universal.dev2018.texts
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.history.HistoryActivity
import com.drarifen.universal.dev2018.activities.history.HistorySingleSurveyActivity
import com.drarifen.universal.dev2018.activities.history.HistorySurveysActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.joda.time.LocalDateTime
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Home → "View History" → the history of the picked dates, as the stand-in holds it. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Test
    fun historyShowsWhatTheStandInHoldsForTheDatesPicked() {
        StandIn.app()
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        click(home, "View History")
        val history = Robolectric.buildActivity(HistoryActivity::class.java, StandIn.nextStarted()).setup().get()

        click(history, "From Date")
        // The picker is added as a fragment, and executing pending transactions makes it appear in
        // the fragment list at once.
        history.fragmentManager.executePendingTransactions()
        val picker = history.fragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
        // Months are zero-based here, so (2024, 0, 8) is 8 January 2024. notifyOnDateListener then
        // passes the choice to the history screen as a confirmed pick would.
        picker.onDayOfMonthSelected(2024, 0, 8)
        picker.notifyOnDateListener()
        StandIn.waitFor("the history of 8 January 2024 on") { texts(history).contains("Check Ins") && history.history?.checkIns?.isNotEmpty() == true }
        // The seed holds one check-in and one check-out of agent on 8 January, and the welcome message.
        assertEquals(listOf("1", "1"), listOf("Check Ins", "Check Outs").map { texts(history)[texts(history).indexOf(it) - 1] })
    }

    @Test
    fun aReportOfTodayOpensWithItsAnswers() {
        StandIn.app()
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        // A report agent sent today from another phone.
        val outlet = "Kiosk " + System.nanoTime()
        // The date is formatted from now, so the report falls on today's history.
        val report = """[{"QuestionnaireID":101,"name":"Mama Njeri","date":"${LocalDateTime.now().toString("yyyy-MM-dd HH:mm:ss")}","surveys":[{"QuestionID":1001,"answer":"$outlet"}]}]"""
        val post = URL(StandIn.server.baseUrl() + "/api/v1/questions").openConnection() as HttpURLConnection
        post.doOutput = true
        // The body is form-encoded, with the report JSON URL-encoded as a single field. The
        // response must be 200 before the screens are opened.
        post.outputStream.use { it.write("UserID=1&globalApiKey=YOUR_GLOBAL_API_KEY&report=${URLEncoder.encode(report, "UTF-8")}".toByteArray()) }
        assertEquals(200, post.responseCode)

        click(home, "View History")
        val history = Robolectric.buildActivity(HistoryActivity::class.java, StandIn.nextStarted()).setup().get()
        StandIn.waitFor("today's history") { history.history?.surveys?.isNotEmpty() == true }
        click(history, "Reports")
        val reports = Robolectric.buildActivity(HistorySurveysActivity::class.java, StandIn.nextStarted()).setup().get()
        click(reports, "Respondent : Mama Njeri")
        val single = Robolectric.buildActivity(HistorySingleSurveyActivity::class.java, StandIn.nextStarted()).setup().get()
        StandIn.waitFor("the answers of the report") { texts(single).contains(outlet) }
    }
}
