/*
 * Drives the Messages screen as a logged-in user: it opens it from home's bottom menu, writes in
 * the new-message modal, and checks the message list, what StandIn.server holds, the offline queue
 * and a pushed notice. Each test opens the screen through openMessages and writes through write,
 * which uses the latest dialog. Texts end in System.nanoTime(), so a match cannot come from a
 * message held by an earlier run.
 */
package com.drarifen.universal.dev2018.messages

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.drarifen.universal.dev2018.services.DrarifenFBNotificationService
import com.google.firebase.messaging.RemoteMessage
import android.net.ConnectivityManager
import android.widget.EditText
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.MessagesActivity
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.clickIn
import com.drarifen.universal.dev2018.texts
import com.drarifen.universal.dev2018.structures.SabianMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home's bottom menu → Messages: the list, then a message written in the new-message modal and sent. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    /**
     * Robolectric does not launch the screen that home's menu starts, so the intent taken from
     * StandIn.nextStarted() is built into MessagesActivity by hand.
     */
    private fun openMessages(): MessagesActivity {
        StandIn.app()
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        clickIn(home.findViewById(R.id.rcl_HorizontalLayout), "Messages")
        return Robolectric.buildActivity(MessagesActivity::class.java, StandIn.nextStarted()).setup().get()
    }

    /**
     * The modal is read as the latest dialog, so it must be the one opened by the add button just
     * before.
     */
    private fun write(messages: MessagesActivity, text: String) {
        messages.findViewById<android.view.View>(R.id.btn_MessagesAdd).performClick()
        val modal = ShadowDialog.getLatestDialog()
        modal.findViewById<EditText>(R.id.edt_ModalReport).setText(text)
        modal.findViewById<android.view.View>(R.id.img_ModalReportSendButton).performClick()
    }

    @Test
    fun aMessageSentIsListedAndTheOfficeIsNotified() {
        val messages = openMessages()
        // the system's notice has no sender
        StandIn.waitFor("the messages") { texts(messages).let { t -> t.any { it.contains("Welcome to the field team") } && t.any { it.contains("server restarts") } } }
        // Taken before sending, so the wait below only passes on a notify call made by this send.
        val notified = StandIn.server.notifications().size
        val text = "Outlet 12 is closed " + System.nanoTime()
        write(messages, text)
        StandIn.waitFor("the notify call") { StandIn.server.notifications().size > notified }
        assertEquals("Message", StandIn.server.notifications().last()["activity"])
        assertTrue(StandIn.server.messages().any { it["MessageInfo"] == text })

        // A second screen built with no intent loads the list again, so the sent message must come
        // back from the list load and not from the first screen's state.
        val again = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        StandIn.waitFor("the sent message listed") { texts(again).any { it.contains(text) } }
    }

    @Test
    fun anEmptyMessageIsRefused() {
        val messages = openMessages()
        // Kept so the check below shows that the refused message reached no server.
        val held = StandIn.server.messages().size
        write(messages, "")
        // After the refusal the latest dialog is the one showing the error, and its whole view
        // tree is searched for the text.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Message is empty"))
        assertEquals(held, StandIn.server.messages().size)
    }

    @Test
    fun withNoNetworkTheMessageIsQueued() {
        val messages = openMessages()
        // With no active network the app has to queue the message instead of sending it.
        shadowOf(messages.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val text = "Sent from the bush " + System.nanoTime()
        write(messages, text)
        StandIn.waitFor("the queued message") {
            // A null result, meaning nothing is queued under "Message" yet, makes the check false,
            // so the wait goes on.
            DrarifenOfflineHelper.getOfflineActionData("Message", Array<SabianMessage>::class.java)?.any { it.message == text } == true
        }
    }

    @Test
    fun aPushedMessageShowsItsNotificationAndTheBadge() {
        val messages = openMessages()
        // The service is created and sent the message directly, the way a push would reach it,
        // with a notification payload for the text.
        Robolectric.setupService(DrarifenFBNotificationService::class.java)
                .onMessageReceived(RemoteMessage("/topics/users_1", "m1", emptyMap(), RemoteMessage.Notification("Office", "Stock arrives at noon", null)))
        val manager = shadowOf(messages.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification posted through the system manager must carry the pushed body as its
        // text.
        assertTrue(manager.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Stock arrives at noon" })
        // The unread count "1" has to show in the bottom menu of the screen that is already open.
        StandIn.waitFor("the messages badge") { texts(messages.findViewById<android.view.View>(R.id.rcl_HorizontalLayout)).contains("1") }
    }
}
