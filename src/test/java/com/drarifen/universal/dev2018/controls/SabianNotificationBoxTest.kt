/*
 * Inflates the notice row layout into a Robolectric activity, binds notices to it through
 * SabianNotificationBoxHolder and reads back what SabianNotificationBox shows: title, body and
 * button as its first three children, and its colour as the background. The same row is then bound
 * twice more, with the button reference taken once at the start, so the later checks also require
 * that rebinding reuses that button view.
 */
package com.drarifen.universal.dev2018.controls

import android.app.Activity
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.notifications.SabianNotification
import com.drarifen.universal.dev2018.adapters.notifications.SabianNotificationBoxHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application is run instead of the app's own, so only the inflated layout and the holder
 * are exercised.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SabianNotificationBoxTest {

    @Test
    fun homeNoticeShowsItsTextInItsColourAndItsButtonCallsBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Inflated with no parent and then set as the content view, so the row is attached to a
        // window before any check.
        val row = LayoutInflater.from(activity).inflate(R.layout.holder_notification_box, null)
        activity.setContentView(row)

        // Counts how many times the first notice's callback has run.
        var synced = 0
        SabianNotificationBoxHolder(row).loadContent(
            SabianNotification("Unsynced data", "3 reports are waiting to be sent", "Sync now")
                .setColor(R.color.color_community)
                .setOnClickListener { synced++ })

        val box = row.findViewById<SabianNotificationBox>(R.id.snb_HolderNotificationBox)
        assertEquals("Unsynced data", (box.getChildAt(0) as TextView).text.toString())
        assertEquals("3 reports are waiting to be sent", (box.getChildAt(1) as TextView).text.toString())
        // The colour is given as a resource id, so it is resolved here before being compared; the
        // cast requires the box to have a plain colour background.
        assertEquals(ContextCompat.getColor(activity, R.color.color_community), (box.background as ColorDrawable).color)
        val button = box.getChildAt(2) as Button
        assertEquals("Sync now", button.text.toString())
        assertEquals(View.VISIBLE, button.visibility)

        // performClick returns true only when a listener is attached to the button.
        assertTrue(button.performClick())
        assertEquals(1, synced)

        // In the same row, a notice whose button has no action does not run the earlier notice's.
        SabianNotificationBoxHolder(row).loadContent(SabianNotification("Update ready", "A new version is out", "Later").setColor(SabianNotification.NO_COLOR))
        // The return value is ignored, since a notice with no action may leave no listener on the
        // button.
        button.performClick()
        assertEquals(1, synced)

        // A notice without button text shows no button.
        SabianNotificationBoxHolder(row).loadContent(
            SabianNotification("All sent", "Nothing waits to be synced").setColor(SabianNotification.NO_COLOR))
        // The button is hidden with GONE, not INVISIBLE, so it takes no space in the row.
        assertEquals(View.GONE, button.visibility)
    }
}
