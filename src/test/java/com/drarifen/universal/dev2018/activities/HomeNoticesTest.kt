/*
 * Drives HomeActivity end to end against the server that StandIn starts: each test logs in through
 * the real log-in screen, builds home from an intent the app itself produced, and polls home's
 * visible texts until a notice appears. The first test raises a push message through
 * MyFirebaseMessagingService and opens home with the tap intent of the posted notification. The
 * second relies on the edited seed, so that the app stores a newer version and home shows the
 * update notice.
 */
package com.drarifen.universal.dev2018.activities

import android.app.NotificationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.settings.VersionDetailsActivity
import com.drarifen.universal.dev2018.click
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.firebase.MyFirebaseMessagingService
import com.drarifen.universal.dev2018.texts
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Home's notice boxes: a tapped push message, and the "Update available" notice when the stand-in announces a newer version. */
@RunWith(RobolectricTestRunner::class)
class HomeNoticesTest {

    companion object {
        /**
         * Runs when the test class is initialised, before its tests first touch StandIn.server.
         * String.replace matches exactly, so seed.json must contain "Code": 33150 with this
         * spacing, or the copy is left unchanged.
         */
        init {
            // this class's stand-in serves its seed with a version code above the app's (33150)
            val seed = File.createTempFile("seed", ".json")
            seed.writeText(File("stubs/server/data/seed.json").readText().replace("\"Code\": 33150", "\"Code\": 33160"))
            System.setProperty("standin.seed", seed.path)
        }
    }

    /** The texts of home's list scrolled to its end, where the notices are added. */
    private fun notices(home: HomeActivity): List<String> {
        val list = home.findViewById<RecyclerView>(R.id.rcl_Home)
        // The list lays out only the rows in view, so scrolling to the last row brings the notices
        // into the views that texts walks.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        return texts(home)
    }

    @Test
    fun aTappedPushMessageShowsItsNoticeOnHomeUntilDismissed() {
        StandIn.logIn()
        val push = """{"title":"Alert","message":"Deforestration Alert [[Kakamega Forest]]","is_background":false,"image":"","timestamp":"","payload":{}}"""
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
                .onMessageReceived(RemoteMessage("/topics/users_1", "m2", mapOf("data" to push), null))
        val manager = shadowOf(StandIn.app().getSystemService(NotificationManager::class.java))
        // first throws if no notification titled Alert was posted; the saved intent of its
        // PendingIntent is what a tap on it would start.
        val tapped = shadowOf(manager.allNotifications.first { shadowOf(it).contentTitle == "Alert" }.contentIntent).savedIntent
        val home = Robolectric.buildActivity(HomeActivity::class.java, tapped).setup().get()
        // A single TextView must hold the message and, on a second line, the name inside its
        // double brackets.
        val text = "Deforestration Alert [[Kakamega Forest]]\nKakamega Forest"
        StandIn.waitFor("the notice") { notices(home).contains(text) }
        click(home, "Dismiss")
        StandIn.waitFor("the notice gone") { !notices(home).contains(text) }
    }

    @Test
    fun aNewerVersionShowsUpdateAvailableWhichOpensTheVersionDetails() {
        val logIn = StandIn.logIn()
        // Home is built only after the newer version is stored, so its notices can include the
        // update.
        StandIn.waitFor("the version stored") { DrarifenHelper.needsUpgrade() }
        val home = Robolectric.buildActivity(HomeActivity::class.java, logIn).setup().get()
        StandIn.waitFor("the notice") { notices(home).contains("Update available") }
        click(home, "Update")
        // The intent started by tapping Update must open the version details, which then show the
        // needs-update text.
        val details = Robolectric.buildActivity(VersionDetailsActivity::class.java, StandIn.nextStarted()).setup().get()
        assertEquals(details.getString(R.string.drarifen_needs_version_update),
                details.findViewById<TextView>(R.id.sct_DrarifenVersionIsCurrent).text.toString())
    }
}
