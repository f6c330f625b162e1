package com.drarifen.universal.dev2018.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.controls.SabianButtonText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's start, as a user meets it: launcher, welcome, log in against the stand-in, home.
 * Each screen reached is printed with its texts (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunGoesFromTheLauncherThroughLogInToHome() {
        StandIn.server
        val app = StandIn.app()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION)

        show(Robolectric.buildActivity(Launcher::class.java).setup().get())
        val welcome = open(next(), WelcomeActivity::class.java)
        click(welcome, "Log in")

        val logIn = open(next(), LogInActivity::class.java)
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginUsername).setText("agent")
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginPassword).setText("wrong")
        logIn.findViewById<View>(R.id.btn_Login).performClick()
        val refused = logIn.getString(R.string.invalid_login_details_message)
        StandIn.waitFor("the refused log in") { ShadowToast.getTextOfLatestToast()?.contains(refused) == true }
        assertTrue(!DrarifenHelper.userIsLoggedIn())

        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginPassword).setText("secret")
        logIn.findViewById<View>(R.id.btn_Login).performClick()
        val home = open(next(), HomeActivity::class.java)
        assertTrue(DrarifenHelper.userIsLoggedIn())
        assertTrue(texts(home).any { it.contains("Check In") })
    }

    private fun click(activity: Activity, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)!!.performClick()
    }

    /** The next screen that the app starts (the launcher starts it from its timer thread). */
    private fun next() = StandIn.nextStarted()

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return show(Robolectric.buildActivity(type, intent).setup().get())
    }

    private fun <T : Activity> show(activity: T): T {
        println("== " + activity.javaClass.simpleName + ": " + texts(activity).joinToString(" | "))
        return activity
    }

    private fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
