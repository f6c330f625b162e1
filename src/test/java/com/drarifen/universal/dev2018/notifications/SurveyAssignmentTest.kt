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

/** A survey assigned to the logged-in agent over Pusher shows a notification that opens the survey. */
@RunWith(RobolectricTestRunner::class)
class SurveyAssignmentTest {

    @Test
    fun anAssignmentEventShowsItsNotificationAndOpensTheSurvey() {
        val pusher = PusherStandIn.start(0)
        System.setProperty("drarifen.pusher", pusher.address())
        val app = StandIn.app()
        StandIn.logIn()
        Robolectric.buildService(DrarifenNotificationService::class.java).create().startCommand(0, 1)

        StandIn.waitFor("the survey channel") { pusher.subscribers("DrarifenSurveyChannel") > 0 }

        pusher.trigger("DrarifenSurveyChannel", "EventDrarifenSurveyAssign_UserID_1",
                """{"actionType":"ASSIGN","surveyID":101,"surveyTitle":"Outlet Visit","canShowRespondent":true}""")
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        StandIn.waitFor("the assignment notification") { manager.allNotifications.any { it.contentIntent != null && shadowOf(it.contentIntent).savedIntent.getStringExtra("QuestionnaireId") == "101" } }
        val opens = manager.allNotifications.mapNotNull { it.contentIntent }.map { shadowOf(it).savedIntent }.last { it.getStringExtra("QuestionnaireId") == "101" }
        assertEquals(SingleSurveyActivity::class.java.name, opens.component?.className)
        pusher.stop()
    }
}
