/*
 * Checks that ActionReminder keys its observers by getID: two distinct listener objects with the
 * same id count as one receiver. A trigger hands that receiver the very payload object and also
 * keeps it as action.payload.
 */
package com.drarifen.universal.dev2018.broadcasters

import android.app.Application
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Observable

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionObserversTest {

    /**
     * Both instances return the same id and append every payload to the shared list. The list's
     * size therefore counts deliveries across both.
     */
    private class ReminderListener(val received: MutableList<ActionReminder.Payload>) : SabianObserver() {
        override fun getID() = "TEST_REMINDER_LISTENER"

        override fun update(o: Observable?, arg: Any?) {
            received.add(arg as ActionReminder.Payload)
        }
    }

    @Test
    fun observerAddedTwiceUnderOneIdReceivesThePayloadOnce() {
        val action = ActionReminder()
        val received = ArrayList<ActionReminder.Payload>()
        action.addObserver(ReminderListener(received))
        action.addObserver(ReminderListener(received))

        val payload = ActionReminder.Payload(RuntimeEnvironment.getApplication(), 101)
        action.trigger(payload)

        assertEquals(1, received.size)
        assertSame(payload, received[0])
        assertSame(payload, action.payload)
    }
}
