/*
 * Starts a PusherStandIn and points the app at it through the drarifen.pusher property, then runs
 * DrarifenNotificationService. Once the service has subscribed to the survey channel, the test
 * triggers assignment events for the logged-in user. Notifications are found through their content
 * PendingIntents, whose saved intents must carry the survey id. Two events must yield two
 * notifications, each opening its own survey.
 */
package com.drarifen.universal.dev2018.notifications

import android.app.NotificationManager
import android.content.Context
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.SingleSurveyActivity
import com.drarifen.universal.dev2018.services.DrarifenNotificationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.PusherStandIn

/** Surveys assigned to the logged-in agent over Pusher show notifications that each open their own survey. */
@RunWith(RobolectricTestRunner::class)
class SurveyAssignmentTest {

    @Test
    fun anAssignmentEventShowsItsNotificationAndOpensTheSurvey() {
        val pusher = PusherStandIn.start(0)
        // The address is set before the app and the service are created, so the service connects
        // to this server.
        System.setProperty("drarifen.pusher", pusher.address())
        val app = StandIn.app()
        StandIn.logIn()
        Robolectric.buildService(DrarifenNotificationService::class.java).create().startCommand(0, 1)

        // Events triggered before the channel has a subscriber would not reach the app, so the
        // test waits for one.
        StandIn.waitFor("the survey channel") { pusher.subscribers("DrarifenSurveyChannel") > 0 }

        pusher.trigger("DrarifenSurveyChannel", "EventDrarifenSurveyAssign_UserID_1",
                """{"actionType":"ASSIGN","surveyID":101,"surveyTitle":"Outlet Visit","canShowRespondent":true}""")
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The lambda reads every posted notification afresh on each call and keeps the intents a
        // tap would start.
        val taps = { manager.allNotifications.mapNotNull { it.contentIntent }.map { shadowOf(it).savedIntent } }
        StandIn.waitFor("the assignment notification") { taps().any { it.getStringExtra("QuestionnaireId") == "101" } }
        // The most recent notification for survey 101 must open SingleSurveyActivity.
        val opens = taps().last { it.getStringExtra("QuestionnaireId") == "101" }
        assertEquals(SingleSurveyActivity::class.java.name, opens.component?.className)

        // a second assignment gets its own notification, and the first still opens its own survey
        pusher.trigger("DrarifenSurveyChannel", "EventDrarifenSurveyAssign_UserID_1",
                """{"actionType":"ASSIGN","surveyID":102,"surveyTitle":"Stock Count","canShowRespondent":true}""")
        StandIn.waitFor("the second notification") { taps().any { it.getStringExtra("QuestionnaireId") == "102" } }
        // Both ids must be present exactly once, so the second notification did not replace the
        // first.
        assertEquals(listOf("101", "102"), taps().mapNotNull { it.getStringExtra("QuestionnaireId") }.sorted())
        pusher.stop()
    }
}
