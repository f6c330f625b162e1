/*
 * Drives the app's start screens one activity at a time: each test builds an activity, acts on its
 * views, then takes the Intent the app started from StandIn.nextStarted and builds the next
 * activity from it. The helper open asserts that this Intent targets the expected class before
 * building it, so a wrong navigation fails at the hop where it happens. The helper show prints
 * each screen reached. The log-in and reset steps are judged by what StandIn.server records and by
 * the toasts and alerts the screens raise.
 */
package com.drarifen.universal.dev2018.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.click
import com.drarifen.universal.dev2018.texts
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import androidx.viewpager.widget.ViewPager

/**
 * The app's start, as a user meets it: launcher, welcome, log in against the stand-in, home.
 * Each screen reached is printed with its texts (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunGoesFromTheLauncherThroughLogInToHome() {
        // StandIn.server is read here only for its first access, which happens before the app is
        // built and before any screen sends a request.
        StandIn.server
        val app = StandIn.app()
        // Granting these permissions up front makes the app's permission checks for them succeed
        // during the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION)

        show(Robolectric.buildActivity(Launcher::class.java).setup().get())
        val welcome = open(next(), WelcomeActivity::class.java)
        // From here on, each screen is taken from next() and checked by open, never from the
        // shadow of the activity that was clicked.
        click(welcome, "Log in")

        val logIn = open(next(), LogInActivity::class.java)
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginUsername).setText("agent")
        // A wrong password comes first. The only sign of the refusal is a toast holding the
        // invalid-login string, so the wait polls the latest toast's text until it contains that
        // string.
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginPassword).setText("wrong")
        logIn.findViewById<View>(R.id.btn_Login).performClick()
        val refused = logIn.getString(R.string.invalid_login_details_message)
        StandIn.waitFor("the refused log in") { ShadowToast.getTextOfLatestToast()?.contains(refused) == true }
        // After the refusal, no user may be stored as logged in.
        assertTrue(!DrarifenHelper.userIsLoggedIn())

        // The same log-in screen is reused with the right password, and HomeActivity is started
        // only after this second, successful attempt.
        logIn.findViewById<SabianButtonText>(R.id.sbt_LoginPassword).setText("secret")
        logIn.findViewById<View>(R.id.btn_Login).performClick()
        val home = open(next(), HomeActivity::class.java)
        assertTrue(DrarifenHelper.userIsLoggedIn())
        // Home must show a "Check In" text as a sign that its content was built for the logged-in
        // user.
        assertTrue(texts(home).any { it.contains("Check In") })
    }

    @Test
    fun welcomeShowsHowTheAppWorks() {
        StandIn.app()
        click(Robolectric.buildActivity(WelcomeActivity::class.java).setup().get(), "See how it works")
        val intro = open(next(), IntroActivity::class.java)
        // The pager must hold more than one page, so the intro has more than a single screen.
        assertTrue(intro.findViewById<ViewPager>(R.id.vpg_IntroWizardPager).adapter!!.count > 1)
    }

    @Test
    fun aForgottenPasswordIsResetOnlyForTheUsersOwnPhone() {
        StandIn.server
        StandIn.app()
        val logIn = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        logIn.findViewById<View>(R.id.btn_LoginForgotPassword).performClick()
        val reset = open(next(), ResetPasswordActivity::class.java)
        // The first attempt uses a phone number that must not match this user. The screen answers
        // with an alert, and StandIn.server records no reset for UserID 3.
        reset.findViewById<EditText>(R.id.sfl_ResetPasswordUserID).setText("manager")
        reset.findViewById<EditText>(R.id.sfl_ResetPasswordCountryCode).setText("254")
        reset.findViewById<EditText>(R.id.sfl_ResetPasswordPhone).setText("0700000000")
        reset.findViewById<View>(R.id.btn_ResetPasswordSubmit).performClick()
        StandIn.waitFor("the refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(0, StandIn.server.passwordResets().count { it["UserID"] == 3L })

        // The refusal alert is dismissed before the retry. The second wait passes only once
        // StandIn.server holds a reset for UserID 3.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        reset.findViewById<EditText>(R.id.sfl_ResetPasswordPhone).setText("0734567890")
        reset.findViewById<View>(R.id.btn_ResetPasswordSubmit).performClick()
        StandIn.waitFor("the reset") { StandIn.server.passwordResets().any { it["UserID"] == 3L } }
    }

    @Test
    fun logOutFromHomeAsksThenReturnsToLogIn() {
        // StandIn.logIn() supplies the Intent that home is built with, so this test starts at home
        // already logged in.
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        // clickMenuItem selects the options-menu item by its id without the menu being opened.
        shadowOf(home).clickMenuItem(HomeActivity.MENU_ID_LOG_OUT)
        // Log-out goes through a confirmation alert. Only its positive button starts LogInActivity
        // and clears the logged-in user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LogInActivity::class.java.name, next().component?.className)
        assertTrue(!DrarifenHelper.userIsLoggedIn())
    }

    /** The next screen that the app starts (the launcher starts it from its timer thread). */
    private fun next() = StandIn.nextStarted()

    /**
     * Asserts that the Intent's component is the class of type, then builds that activity from the
     * Intent and prints it.
     */
    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return show(Robolectric.buildActivity(type, intent).setup().get())
    }

    /**
     * Prints the activity's simple class name and its texts joined by " | ", then returns the
     * activity unchanged so calls can be chained.
     */
    private fun <T : Activity> show(activity: T): T {
        println("== " + activity.javaClass.simpleName + ": " + texts(activity).joinToString(" | "))
        return activity
    }
}
